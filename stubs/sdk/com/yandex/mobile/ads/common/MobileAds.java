/* Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: only what the launcher calls. */
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {

    static final long NETWORK_DELAY_MS = 1000;
    private static Boolean userConsent;

    /** Reports the SDK ready through the main looper, as the SDK does after its start. */
    public static void initialize(Context context, InitializationListener listener) {
        post(listener::onInitializationCompleted);
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    /** The consent last given, or null while none was set. */
    public static Boolean getUserConsent() {
        return userConsent;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, NETWORK_DELAY_MS);
    }
}
