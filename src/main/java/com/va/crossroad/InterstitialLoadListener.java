/*
 * Receives interstitial load results for AndroidLauncher. A successful load stores the ad and sets
 * interstitialLoaded for showInterstitial and isInterstitialLoaded, while a failure only logs and
 * leaves the previous state until a later load.
 */
package com.va.crossroad;

import com.badlogic.gdx.Gdx;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;

 class InterstitialLoadListener implements InterstitialAdLoadListener {

    final AndroidLauncher launcher;
    InterstitialLoadListener(AndroidLauncher launcher){
        this.launcher = launcher;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        launcher.interstitialAd = interstitialAd;
        Gdx.app.log(AndroidLauncher.LOG_TAG, "yndx interstitial onAdLoaded()");
        launcher.interstitialLoaded = true;
    }

    @Override
    public void onAdFailedToLoad(AdRequestError error) {
        Gdx.app.log(AndroidLauncher.LOG_TAG, "Ad failed to load with AdRequestError");
    }
}
