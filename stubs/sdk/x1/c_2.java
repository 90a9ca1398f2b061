/* Stand-in for the Google consent SDK (UMP) under the obfuscated names the launcher uses; no registry here serves it. */
package x1;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Consent information. The update succeeds through the main looper; the status is 1 (not required) unless a test sets it. */
public class c_2 {

    public interface b {
        void onConsentInfoUpdateSuccess();
    }

    public interface a {
        void onConsentInfoUpdateFailure(e_2 formError);
    }

    public static int testStatus = 1;
    private int consentStatus;

    public void requestConsentInfoUpdate(Activity activity, d_2 parameters, b onSuccess, a onFailure) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            consentStatus = testStatus;
            onSuccess.onConsentInfoUpdateSuccess();
        }, 1000);
    }

    /** 0 unknown, 1 not required, 2 required, 3 obtained. */
    public int getConsentStatus() {
        return consentStatus;
    }
}
