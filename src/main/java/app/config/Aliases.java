/*
 * Runtime-retained annotation holding alternative names, readable through reflection.
 */
package app.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Aliases {
    String[] names();
}
