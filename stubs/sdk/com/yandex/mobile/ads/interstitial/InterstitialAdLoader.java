/* Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: only what the launcher calls. */
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.MobileAds;

/** Hands a loaded ad to its listener through the main looper for every request. */
public class InterstitialAdLoader {
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        // Every load succeeds whatever the ad unit, so onAdFailedToLoad is never called, unlike
        // the SDK.
        MobileAds.post(() -> {
            if (listener != null) listener.onAdLoaded(new InterstitialAd());
        });
    }
}
