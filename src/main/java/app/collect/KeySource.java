/*
 * Declares one operation, keys(), through which implementers supply a set of keys.
 */
package app.collect;

import java.util.Set;

public interface KeySource {

    Set keys();

}
