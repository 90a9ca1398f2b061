/*
 * AppSettings receives one implementation in its constructor and is its caller. Billing and ad
 * calls pass only while ads are enabled, and an interstitial is shown only when
 * isInterstitialLoaded is true. The privacy, store and platform id requests pass through
 * unconditionally.
 */
package core;

/**
 * What the game asks of the platform it runs on: ads, billing, consent, the privacy dialog and the
 * store link. The launcher implements it; the event hooks are left for platforms that need them.
 */
public interface PlatformBridge {

    void requestPurchase();

    void resumeAds();

    void reinitAds();

    void showBannerAd();

    void hideBannerAd();

    void resetAdState();

    void showInterstitial();

    boolean isInterstitialLoaded();

    boolean isRewardedAvailable();

    boolean isBannerAvailable();

    String getPlatformId();

    void onStoreRequested();

    void onPrivacyPolicyRequested();

    /**
     * AppSettings.onMenuCreated forwards to this hook.
     */
    void onEventA();

    void onEventB();

    void onEventK();

    void onEventL();

    void onEventQ();

    void onEventR();

    void onEventS();

    void onEventW();

    void onFloatEventB(float value);

    void onFloatEventE(float value);

    void onFloatEventF(float value);

    void onFloatEventG(float value);

    void onFloatEventI(float value);

    void onFloatEventT(float value);

    void onFloatEventX(float value);

    void onFloatEventY(float value);
}
