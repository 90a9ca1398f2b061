/* Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: only what the launcher calls. */
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

import com.yandex.mobile.ads.common.MobileAds;

/** Showing reports the ad shown, then, through the main looper, dismissed. */
public class InterstitialAd {
    private InterstitialAdEventListener listener;

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (listener == null) return;
        InterstitialAdEventListener shown = listener;
        // Draws nothing: shown is reported at once, dismissed after the delay, unlike the SDK's
        // full-screen ad.
        shown.onAdShown();
        MobileAds.post(shown::onAdDismissed);
    }
}
