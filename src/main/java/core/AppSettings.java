/*
 * Acts as the libGDX game object. The constructor stores the bridge and publishes itself and the
 * audio services through static fields, and create loads the saved settings and opens the loading
 * screen. The remaining methods are called from screens and the launcher. Every ad and billing
 * call first checks the adsDisabled setting. Hiding ads on disable, the privacy and store
 * requests, and the platform id go straight to the bridge.
 */
package core;

import app.assets.Assets;
import app.game.GameSettings;
import app.progress.LevelScreen;
import app.progress.LoadingScreen;
import app.progress.ScreenTransitionGame;

/**
 * The game. It shows the screens and passes the screens' requests to the platform; the ad and
 * billing requests only while ads are not disabled, since the launcher then has no billing.
 */
public class AppSettings extends ScreenTransitionGame {

    /**
     * Set by the constructor, so it always refers to the instance built last; Device reads the
     * current screen through it.
     */
    public static AppSettings INSTANCE;
    public static GameServices nativeAudio;

    private final PlatformBridge bridge;

    public AppSettings(PlatformBridge bridge, GameServices services) {
        this.bridge = bridge;
        INSTANCE = this;
        nativeAudio = services;
    }

    @Override
    public void create() {
        GameSettings.INSTANCE.load();
        setScreen(new LoadingScreen(this));
    }

    private boolean adsOn() {
        return !GameSettings.INSTANCE.adsDisabled;
    }

    public boolean isReady() {
        return Assets.INSTANCE.isLoaded();
    }

    public void onMenuCreated() {
        bridge.onEventA();
    }

    public void purchaseAdsRemoval() {
        if (adsOn()) bridge.requestPurchase();
    }

    public void updatePurchases() {
        if (adsOn()) bridge.resumeAds();
    }

    public void onResume() {
        if (adsOn()) bridge.resumeAds();
    }

    public void applyConsent() {
        if (adsOn()) bridge.reinitAds();
    }

    /**
     * The level screen waits while interstitialState is 0; the ad's callbacks set it back to 1.
     */
    public void showAd() {
        // Without a loaded interstitial, interstitialState is left unchanged and nothing is shown.
        if (adsOn() && bridge.isInterstitialLoaded()) {
            LevelScreen.interstitialState = 0;
            bridge.showInterstitial();
        }
    }

    public void onStartLevel() {
        if (adsOn()) bridge.hideBannerAd();
    }

    public void onMenuShown() {
        if (adsOn()) bridge.showBannerAd();
    }

    /**
     * Runs whether or not adsDisabled is already set.
     */
    public void onAdsDisabled() {
        bridge.hideBannerAd();
        bridge.resetAdState();
    }

    public void showPrivacyOptions() {
        bridge.onPrivacyPolicyRequested();
    }

    public void openPracticeApp() {
        bridge.onStoreRequested();
    }

    public String getDefaultLevel() {
        return bridge.getPlatformId();
    }
}
