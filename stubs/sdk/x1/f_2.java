/* Stand-in for the Google consent SDK (UMP) under the obfuscated names the launcher uses; no registry here serves it. */
package x1;

import android.content.Context;

/** Hands out the app's one consent information object. */
public class f_2 {
    private static c_2 info;

    public static c_2 a(Context context) {
        if (info == null) info = new c_2();
        return info;
    }
}
