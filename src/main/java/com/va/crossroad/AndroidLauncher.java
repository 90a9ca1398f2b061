/*
 * Hosts the libGDX game inside an Android activity and implements PlatformBridge, so the game can
 * ask for banners, interstitials, purchases, the store page and the privacy dialog. onCreate
 * builds a vertical layout with a banner container and a spacer above the game view. It then loads
 * GameSettings and, unless ads are disabled, starts a consent update whose callback decides
 * whether and how the ads SDK is initialized. Once the SDK is initialized, this class creates the
 * banner view and the interstitial loader. InterstitialLoadListener then fills interstitialAd and
 * interstitialLoaded for showInterstitial. Bridge calls that touch views are posted to the main
 * looper because the game may call them from a thread other than the UI thread.
 */
package com.va.crossroad;

import app.billing.BillingManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import app.game.GameSettings;
import app.progress.LevelScreen;
import app.progress.MainMenuScreen;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import x1.d_2;
import x1.e_2;
import x1.f_2;

import core.AppInitializer;
import core.AppSettings;
import core.GameServices;
import core.PlatformBridge;
import app.platform.PrivacyTexts;

public class AndroidLauncher extends AndroidApplication implements PlatformBridge {

    /**
     * Reference to this activity, used as the Context when building views in onCreate and sizing
     * the banner in showBannerView.
     */
    final AndroidLauncher activity = this;
    private FirebaseAnalytics analytics;
    /**
     * Package-visible so InterstitialLoadListener can set it together with interstitialLoaded.
     * showInterstitial reads it, and the show callbacks clear interstitialLoaded after a failed
     * show or a dismissal.
     */
    InterstitialAd interstitialAd = null;
    boolean interstitialLoaded;

    private InterstitialAdLoader interstitialLoader = null;

    static final String LOG_TAG = AndroidLauncher.class.getSimpleName() + "_debug";
    private LinearLayout bannerContainer;
    private LinearLayout bannerSpacer;

    private GameSettings settings;

    private x1.c_2 consentInfo;
    /**
     * Copy of settings.gdprConsentObtained taken in onCreate. checkConsent reads it as 1 for
     * obtained, 2 for refused, 0 for required and -1 for a user outside the EEA.
     */
    private int consentStatus;

    private BillingManager billingManager;

    private final AtomicBoolean adRequestInFlight = new AtomicBoolean(false);

    private BannerAdView bannerView;

    private final String interstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private final String interstitialBlockId = "demo-interstitial-yandex";
    private String bannerUnitId = "YOUR_BANNER_AD_UNIT_ID";
    private String bannerBlockId = "demo-banner-yandex";

    private String rewardedUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    private String rewardedBlockId = "demo-rewarded-yandex";

    /**
     * Builds the privacy dialog from the privacy_policy_dialog layout. It shows the first intro
     * and outro text and makes the three anchors tappable through LinkMovementMethod. Because the
     * dialog is not cancelable, only the OK button closes it.
     */
    private void showPrivacyPolicy(){
        String [] mainTexts1 = PrivacyTexts.appIntro;
        String [] mainTexts2 = PrivacyTexts.appOutro;

        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(R.string.priv_policy);
        View mView = getLayoutInflater().inflate(R.layout.privacy_policy_dialog, null);
        mBuilder.setView(mView);
        mBuilder.setPositiveButton(R.string.ok_btn_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final Dialog dialog = mBuilder.create();
        TextView mainText1View = mView.findViewById(R.id.mainText1);
        mainText1View.setMovementMethod(new ScrollingMovementMethod());
        // Only element 0 of each PrivacyTexts array is shown, so both arrays must have at least
        // one entry.
        mainText1View.setText(mainTexts1[0]);

        TextView googlePlayView = mView.findViewById(R.id.googlePlayLink);

        String message = "<a href=\"https://www.google.com/policies/privacy/\">Google Play Services</a>";
        // The single-argument Html.fromHtml is deprecated from API 24, so newer devices pass
        // FROM_HTML_MODE_LEGACY instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            googlePlayView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            googlePlayView.setText(Html.fromHtml(message));
        }

        googlePlayView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView yandexView = mView.findViewById(R.id.admobLink);
        String yandexLink = "https://yandex.ru/legal/confidential/?lang=en";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            yandexView.setText(Html.fromHtml("<a href=\"" + yandexLink + "\">" + "Yandex" + "</a>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            yandexView.setText(Html.fromHtml("<a href=\"" + yandexLink + "\">" + "Yandex" + "</a>"));
        }
        yandexView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView mainText2View = mView.findViewById(R.id.mainText2);
        mainText2View.setMovementMethod(new ScrollingMovementMethod());
        mainText2View.setText(mainTexts2[0]);

        TextView feedbackView = mView.findViewById(R.id.feedbackView);
        String feedbackMessage = "<a href=\"mailto:contact@developer.example\">contact@developer.example.</a>";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            feedbackView.setText(Html.fromHtml(feedbackMessage, Html.FROM_HTML_MODE_LEGACY));
        } else {
            feedbackView.setText(Html.fromHtml(feedbackMessage));
        }
        feedbackView.setMovementMethod(LinkMovementMethod.getInstance());

        // Back presses and outside touches do not dismiss the dialog, so the positive button is
        // the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    public AndroidLauncher() {}

    /**
     * Assigns consentInfo before the update request, because checkConsent and isLocationInEea read
     * it from the success callback. A failed update only logs, so ads are never initialized on
     * that path.
     */
    private void requestConsentInfo(){
        d_2 p = new d_2.a_2().b(false).a();

        consentInfo = f_2.a(this);
        consentInfo.requestConsentInfoUpdate(this, p,
                () -> checkConsent(), formError -> logConsentError(formError));
    }

    /**
     * Converts the container width from pixels to dp for a sticky banner size. If the container is
     * not laid out yet (width 0), it falls back to the screen width; for example, 1080 px at
     * density 2.75 gives round(392.7) = 393 dp.
     */
    private BannerAdSize getBannerAdSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        int widthPixels = bannerContainer.getWidth();
        if (widthPixels == 0) {
            widthPixels = dm.widthPixels;
        }
        int adWidth = Math.round(widthPixels / density);
        return BannerAdSize.stickySize(this, adWidth);
    }

    /**
     * The consent value is carried into onAdsSdkInitialized, which runs only after the SDK reports
     * that initialization is complete.
     */
    private void initMobileAds(int gdprConsentValue){
        MobileAds.initialize(this, () -> onAdsSdkInitialized(gdprConsentValue));
    }

    /**
     * Inside the EEA, a stored 1 or 2 initializes ads with that choice, while 0 asks the main menu
     * to show the consent form without initializing ads. Outside the EEA, the code saves -1, tells
     * the menu that no form is needed and initializes ads with no explicit consent flag.
     */
    private void checkConsent(){
        boolean response = isLocationInEea();
        if(response){
            Gdx.app.log(LOG_TAG , "gdprConsentValue = "+consentStatus);

            if(consentStatus == 1){
                Gdx.app.log(LOG_TAG, "CONSENT_OBTAINED, init ads");
                initMobileAds(1);
            }

            if(consentStatus == 2){
                Gdx.app.log(LOG_TAG, "CONSENT_REFUSE, init ads");
                initMobileAds(2);
            }

            // -1 was stored for a user outside the EEA; ask for consent again
            if(consentStatus == -1){
                // This check comes before the 0 check, so a stored -1 becomes 0 and reaches the
                // consent-form branch in the same call. For example, -1 is saved as 0 and the form
                // is shown.
                consentStatus = 0;
                settings.gdprConsentObtained = 0;
                settings.save();
            }

            if(consentStatus == 0){
                Gdx.app.log(LOG_TAG, "CONSENT_REQUIRED, show consent form");
                MainMenuScreen.adsHandler.onConsentUpdated(true);
            }

        } else {
            Gdx.app.log(LOG_TAG,"User from not EEA");
            settings.gdprConsentObtained = -1;
            settings.save();
            MainMenuScreen.adsHandler.onConsentUpdated(false);
            initMobileAds(-1);
        }
    }

    /**
     * Logs the two values read from the error object as "first: second".
     */
    private static void logConsentError(e_2 formError){
        Gdx.app.log(LOG_TAG, String.format("%s: %s", formError.a(), formError.b()));
    }

    /**
     * Emptying the container lets the childCount check in showBannerView add the banner view again
     * and request a fresh ad on the next show. GONE on both views gives their space back to the
     * game view.
     */
    private void hideBannerView(){
        bannerContainer.setVisibility(View.GONE);
        if (bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }
        bannerSpacer.setVisibility(View.GONE);
    }

    /**
     * Only 1 and 2 set an explicit consent flag; 0 and -1 leave the SDK default untouched. The
     * loader is created here, so loadInterstitial does nothing until the SDK has finished
     * initializing.
     */
    private void onAdsSdkInitialized(int gdprConsentValue){
        Gdx.app.log(LOG_TAG , "Yandex Mobile Ads SDK initialized");
        if(gdprConsentValue == 1){
            MobileAds.setUserConsent(true);
        }
        if(gdprConsentValue == 2){
            MobileAds.setUserConsent(false);
        }

        // createBannerView keeps an existing view, so a new BannerAdView appears only on the first
        // initialization or after resetAdState cleared it.
        createBannerView();

        // The loader is rebuilt on every SDK initialization, including each call through
        // reinitAds. onDestroy detaches its listener.
        interstitialLoader = new InterstitialAdLoader(this);
        InterstitialLoadListener interstitialLoadListener = new InterstitialLoadListener(this);
        interstitialLoader.setAdLoadListener(interstitialLoadListener);

        // Requests the first interstitial right after setup; later loads are triggered when a
        // shown ad is dismissed.
        loadInterstitial();
    }

    /**
     * Sets the container height in pixels to the banner height; for example, a 50 dp banner at
     * density 3 becomes 150 px. It attaches and loads bannerView only when the container is empty,
     * so repeated show calls do not stack views or reload.
     */
    private void showBannerView(){
        Gdx.app.log(LOG_TAG, "showBannerPlace");
        Gdx.app.log(LOG_TAG,"is yndxBannerAd null = "+bannerView);
        bannerContainer.setVisibility(View.VISIBLE);
        BannerAdSize bannerAdSize = getBannerAdSize();
        final int adHeight = bannerAdSize.getHeight();
        float scale = dpToPx(adHeight, activity);
        bannerContainer.getLayoutParams().height = (int)scale;
        bannerSpacer.setVisibility(View.VISIBLE);

        if (bannerContainer.getChildCount() == 0) {
            try {
                // If addView throws IllegalArgumentException, the exception is printed and the
                // container stays empty, so a later showBannerAd tries again.
                bannerContainer.addView(bannerView);
                loadBannerAdForView();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries the Play Store app first by targeting its package. If no activity handles that intent,
     * it opens the web store page in any browser.
     */
    private void openStorePage(){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.va.practiceexam"));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.va.practiceexam")));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The game view is wrapped instead of set directly, so the banner container and spacer sit
        // above it in one vertical layout, in the order banner, spacer, game.
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;

        View gameView = initializeForView(new AppSettings(activity, new GameServices()), config);

        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout1 = new LinearLayout(activity);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout linearLayout2 = new LinearLayout(activity);
        linearLayout2.addView(gameView, param1);

        // Starting banner height of 50 dp in pixels; showBannerView replaces it with the height of
        // the actual ad size.
        float adH = dpToPx(50, activity);
        Gdx.app.log(LOG_TAG, "adH = "+adH);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) adH);
        bannerContainer = new LinearLayout(activity);
        bannerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        bannerContainer.setLayoutParams(param2);

        bannerSpacer = new LinearLayout(activity);
        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 30 px bottom margin keeps a fixed gap between the banner and the game view while the
        // spacer is visible.
        param3.setMargins(0,0,0, 30);
        bannerSpacer.setLayoutParams(param3);

        linearLayout1.addView(bannerContainer);
        linearLayout1.addView(bannerSpacer);
        linearLayout1.addView(linearLayout2);

        linearLayout1.setBackgroundColor(Color.BLACK);
        setContentView(linearLayout1);

        settings = GameSettings.INSTANCE;
        settings.load();
        // Settings must be loaded and copied before requestConsentInfo, because its callback
        // branches on consentStatus and writes settings.
        consentStatus = settings.gdprConsentObtained;

        // With ads disabled, billingManager stays null and no consent or ads SDK setup happens.
        if(!settings.adsDisabled){
            billingManager = new BillingManager(this);
            requestConsentInfo();
        }

        AppInitializer.init(this, getContext());
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onDestroy(){
        // Releases billing only if it was created, then detaches both interstitial listeners, so
        // later SDK callbacks do not write into this destroyed activity.
        super.onDestroy();

        if (billingManager != null) {
            billingManager.disconnect();
        }

        if (interstitialLoader != null) {
            interstitialLoader.setAdLoadListener(null);
            interstitialLoader = null;
        }

        if (interstitialAd != null) {
            interstitialAd.setAdEventListener(null);
            interstitialAd = null;
        }
    }


    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags on every focus change, because the system can clear them,
        // for example after a dialog or the system bars were shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onEventW(){

    }

    /**
     * Relies on billingManager, which onCreate creates only when settings.adsDisabled is false.
     * The call is posted so the purchase flow starts on the main thread.
     */
    @Override
    public void requestPurchase(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                billingManager.launchPurchaseFlow();
            }
        });
    }

    @Override
    public void onEventA() {

    }

    @Override
    public void onEventB() {

    }

    /**
     * Pixels equal dp times the display density; for example, 50 dp at density 2.0 gives 100 px.
     */
    private float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onEventL() {

    }

    @Override
    public void onEventK() {

    }

    public void createBannerView() {
        if (bannerView == null) {
            bannerView = new BannerAdView(this);
        }
    }

    @Override
    public boolean isRewardedAvailable() {
        return false;
    }

    @Override
    public void showBannerAd() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> showBannerView());
    }

    @Override
    public void hideBannerAd() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> hideBannerView());
    }

    /**
     * Drops the ad references so the next SDK initialization creates a fresh banner view.
     * isInterstitialLoaded reports false until a new load succeeds. The loader itself is kept.
     */
    @Override
    public void resetAdState() {
        interstitialAd = null;
        bannerView = null;
        interstitialLoaded = false;
    }

    public void loadBannerAdForView() {
        BannerAdSize bannerAdSize = getBannerAdSize();
        loadBannerAd(bannerAdSize);
    }

    /**
     * Sets the size, unit id and event listener on the current bannerView, then starts the
     * request. If an ad loads after the activity is destroyed, the listener destroys the view
     * instead of showing it. loadBannerAdForView ignores the returned view.
     */
    private BannerAdView loadBannerAd(BannerAdSize bannerAdSize) {
        BannerAdView bannerAdView = this.bannerView;
        bannerAdView.setAdSize(bannerAdSize);
        bannerAdView.setAdUnitId(this.bannerUnitId);
        bannerView.setBannerAdEventListener(new BannerAdEventListener() {
            @Override
            public void onAdLoaded() {
                if (AndroidLauncher.this.isDestroyed()) {
                    if (bannerView != null) {
                        bannerView.destroy();
                    }
                    return;
                }
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onLeftApplication() {

            }

            @Override
            public void onReturnedToApplication() {

            }

            @Override
            public  void onImpression(ImpressionData impressionData){

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);

        return bannerAdView;
    }

    /**
     * Reads the consent status on a single worker thread and blocks the caller until it finishes.
     * If the wait is interrupted or the task throws, it logs the trace and returns false, which
     * checkConsent then treats as outside the EEA.
     */
    public boolean isLocationInEea(){
        ExecutorService executor = Executors.newFixedThreadPool(1);

        Future<Boolean> resultData = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // consent status 2 (required) or 3 (obtained)
                boolean res = (consentInfo.getConsentStatus() == 2 ||
                        consentInfo.getConsentStatus() == 3);
                Gdx.app.log(LOG_TAG, "res in isLocationInEea() = "+res);
                return res;
            }
        });

        // shutdown lets the one worker thread end after its single task; a new pool is created on
        // every call.
        executor.shutdown();

        boolean isEea = false;
        try {
            isEea = resultData.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        logMessage("Request Location In Eea = "+isEea);
        return isEea;
    }

    private void logMessage(String message){
        Gdx.app.log(LOG_TAG, message);
    }

    /**
     * Synchronized and blocking. It copies interstitialLoaded through a one-shot worker thread and
     * returns false if the wait is interrupted or fails. The log prints both the field and the
     * value returned.
     */
    @Override
    public synchronized boolean isInterstitialLoaded() {
        ExecutorService executor = Executors.newFixedThreadPool(1);

        Future<Boolean> resultData = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return interstitialLoaded;
            }
        });

        executor.shutdown();
        boolean interstitialLoadedData = false;
        try {
            interstitialLoadedData = resultData.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        Gdx.app.log(LOG_TAG, "**************** isInterstitial loaded from isInterstitialLoaded() "+ interstitialLoaded + ", result = "+interstitialLoadedData);
        return interstitialLoadedData;
    }

    @Override
    public boolean isBannerAvailable() {
        return false;
    }

    @Override
    public String getPlatformId() {
        return "-1";
    }

    @Override
    public void onFloatEventT(float value) {}

    @Override
    public void onFloatEventB(float value) {}

    @Override
    public void onFloatEventE(float value) {}

    @Override
    public void onFloatEventY(float value) {}

    @Override
    public void onFloatEventX(float value) {}

    @Override
    public void onFloatEventF(float value) {}

    @Override
    public void onFloatEventI(float value) {}

    @Override
    public void onFloatEventG(float value) {}

    /**
     * Does nothing until onAdsSdkInitialized has created the loader. The result arrives through
     * InterstitialLoadListener, not through a return value.
     */
    public void loadInterstitial() {
        Gdx.app.log(LOG_TAG, "loadInterstitial()");
        if (interstitialLoader != null) {
            final AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(interstitialUnitId).build();
            interstitialLoader.loadAd(adRequestConfiguration);
        }
    }

    @Override
    public void onStoreRequested(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                openStorePage();
            }
        });
    }

    @Override
    public void onPrivacyPolicyRequested(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showPrivacyPolicy();
            }
        });

    }

    @Override
    public void onEventQ(){}

    @Override
    public void onEventR(){}

    @Override
    public void onEventS(){}

    /**
     * Assumes interstitialAd is non-null; its only caller checks this first.
     */
    private void presentInterstitialAd() {
        interstitialAd.show(this);
    }

    /**
     * When no ad has loaded, nothing happens and LevelScreen.interstitialState is left unchanged.
     * Otherwise, the event listener is attached just before showing, so each attempt gets fresh
     * callbacks.
     */
    @Override
    public void showInterstitial() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.setAdEventListener(new InterstitialAdEventListener() {

                        @Override
                        public void onAdShown() {
                            // Shown, failed and dismissed all set LevelScreen.interstitialState to
                            // 1. Only failure and dismissal also clear the loaded flag.
                            LevelScreen.interstitialState = 1;
                        }

                        @Override
                        public void onAdFailedToShow(AdError adError) {
                            LevelScreen.interstitialState = 1;
                            interstitialLoaded = false;
                        }

                        @Override
                        public void onAdDismissed() {
                            LevelScreen.interstitialState = 1;
                            interstitialLoaded = false;
                            // Dismissal starts the next load, but interstitialAd keeps the old ad
                            // until InterstitialLoadListener replaces it.
                            loadInterstitial();
                        }

                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                        }

                        @Override
                        public void onAdImpression(ImpressionData impressionData) {
                            // Called when an impression is recorded for an ad.
                        }
                    });
                    presentInterstitialAd();
                }
            }
        });
    }

    @Override
    public void resumeAds() {
        // Relies on billingManager, which exists only when ads were enabled in onCreate.
        billingManager.resume();
    }

    /**
     * Uses the consent value saved in settings at call time, not the copy in consentStatus. For
     * example, if settings now holds 1, onAdsSdkInitialized sets explicit consent to true before
     * creating the loaders again.
     */
    @Override
    public void reinitAds(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                initMobileAds(settings.gdprConsentObtained);
            }
        });
    }
}
