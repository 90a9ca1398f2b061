/*
 * Runs the whole app through Device as a user would: menus, consent, ads, purchases, privacy and
 * store links, themes, sound, level answers, favorites and progress. Each test starts from a fresh
 * launcher that has run 200 frames, with static flags reset first, and @After wipes the stored
 * settings. Tests tap visible texts or pixel points, then check GameSettings fields, static ad
 * state and what the next screen shows. Several tests build a second Device, with settings already
 * saved, to act as a restart.
 */
package com.va.crossroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.yandex.mobile.ads.common.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Json;
import com.yandex.mobile.ads.banner.BannerAdView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import app.assets.LevelNames;
import app.game.SoundPlayer;
import app.platform.PrivacyTexts;
import core.AppSettings;

import app.assets.Assets;
import app.game.GameSettings;
import app.progress.ErrorListScreen;
import app.progress.FavoritesScreen;
import app.progress.LevelScreen;
import app.progress.MainMenuScreen;
import app.progress.ProgressScreen;
import x1.c_2;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private Device device;
    private GameSettings settings;

    @Before
    public void start() {
        // These statics outlive a single test in the same JVM, so they are reset before the new
        // launcher reads them.
        BillingClient.testReset();
        c_2.testStatus = 1;
        LevelScreen.interstitialState = 1;
        device = new Device();
        // 200 frames take the game past the loading screen; the first test expects the main menu.
        device.frames(200);
        settings = GameSettings.INSTANCE;
    }

    @After
    public void clearSettings() throws ReflectiveOperationException {
        // Without this, the next test's launcher would load whatever this test saved.
        Device.clearSettings();
    }

    /**
     * The expected starting state: no consent answer recorded (-1), an interstitial already
     * loaded, and the regular theme listed on the menu.
     */
    @Test
    public void launcherStartsToMenuWithAdsOutsideEea() {
        assertTrue(device.screen() instanceof MainMenuScreen);
        assertEquals(-1, settings.gdprConsentObtained);
        assertTrue(device.launcher.isInterstitialLoaded());
        assertTrue(device.texts().contains(Assets.INSTANCE.regularTheme));
    }

    @Test
    public void consentDialogStoresAcceptAndDecline() {
        // With 0 stored, onConsentUpdated(true) is expected to bring up the consent dialog.
        // Accepting stores 1 and sets the ads SDK's user consent to true; declining from the
        // dialog reopened by its title stores 2 and false.
        settings.gdprConsentObtained = 0;
        MainMenuScreen.adsHandler.onConsentUpdated(true);
        device.frames(2);
        device.tap(Assets.INSTANCE.consentAccept);
        device.frames(120);
        assertEquals(1, settings.gdprConsentObtained);
        assertEquals(Boolean.TRUE, MobileAds.getUserConsent());
        device.tap(Assets.INSTANCE.consentTitle);
        device.tap(Assets.INSTANCE.consentDecline);
        device.frames(120);
        assertEquals(2, settings.gdprConsentObtained);
        assertEquals(Boolean.FALSE, MobileAds.getUserConsent());
    }

    @Test
    public void disableAdsUnpaidChangesNothingPaidTurnsMenuAdFree() {
        // Before testSells(true), the purchase does not go through and adsDisabled stays false.
        device.tap("Отключить\nрекламу");
        device.frames(70);
        assertFalse(settings.adsDisabled);
        device.tap(Assets.INSTANCE.playButtonText);
        device.settle();
        // (30, 30) is the top-left point the tests tap to leave a level for the menu.
        device.tap(30, 30);
        device.settle();
        View decor = device.launcher.getWindow().getDecorView();
        assertTrue(banner(decor).isLoaded());
        // After testSells(true), the same button completes the purchase. Ads are disabled, the
        // banner is removed, the button is hidden and a confirmation dialog opens.
        BillingClient.testSells(true);
        device.tap("Отключить\nрекламу");
        device.frames(130);
        assertTrue(settings.adsDisabled);
        assertNull(banner(decor));
        assertFalse(device.texts().contains("Отключить\nрекламу"));
        assertTrue(device.dialogTexts().contains("Покупка подтверждена"));
    }

    @Test
    public void restartWithAdsDisabledAsksNoConsentAndLoadsNoAds() {
        settings.adsDisabled = true;
        // Saved before the second Device is built, so the new launcher starts with ads disabled.
        // Even with c_2.testStatus 2, no consent dialog or disable-ads button appears and no
        // interstitial loads.
        settings.save();
        c_2.testStatus = 2;
        device = new Device();
        device.frames(200);
        assertTrue(device.screen() instanceof MainMenuScreen);
        assertFalse(device.texts().contains(Assets.INSTANCE.consentAccept));
        assertFalse(device.texts().contains("Отключить\nрекламу"));
        assertFalse(device.launcher.isInterstitialLoaded());
    }

    @Test
    public void restartInEeaWithConsentStillRequiredShowsConsentDialog() {
        // With c_2.testStatus 2 and no stored answer, the restarted launcher records 0 and shows
        // the consent dialog.
        c_2.testStatus = 2;
        device = new Device();
        device.frames(200);
        assertEquals(0, settings.gdprConsentObtained);
        assertTrue(device.texts().contains(Assets.INSTANCE.consentAccept));
    }

    private BannerAdView banner(View view) {
        // A banner counts only while its parent is VISIBLE, so a hidden container reads as no
        // banner. The search is depth first and returns the first match.
        if (view instanceof BannerAdView && ((View) view.getParent()).getVisibility() == View.VISIBLE) return (BannerAdView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            BannerAdView found = banner(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void interstitialShownBeforeLevelBannerOnlyInMenu() {
        View decor = device.launcher.getWindow().getDecorView();
        device.tap(Assets.INSTANCE.playButtonText);
        // After 70 frames the interstitial has been used up and the state is back at 1; after 70
        // more a new one has loaded. No banner shows during the level.
        device.frames(70);
        assertFalse(device.launcher.isInterstitialLoaded());
        assertEquals(1, LevelScreen.interstitialState);
        device.frames(70);
        assertTrue(device.launcher.isInterstitialLoaded());
        assertNull(banner(decor));
        device.tap(30, 30);
        device.settle();
        assertTrue(device.screen() instanceof MainMenuScreen);
        assertTrue(banner(decor).isLoaded());
    }

    @Test
    public void purchaseHeldByStoreIsRestoredOnReturnAndFoundAtStart() {
        // testHolds makes the store report an owned purchase. Both a return to the app and a fresh
        // launcher after the flag is cleared must turn ads off.
        BillingClient.testHolds(new Purchase("elsewhere", Purchase.PurchaseState.PURCHASED));
        device.leaveAndReturn();
        device.frames(70);
        assertTrue(settings.adsDisabled);
        assertFalse(device.texts().contains("Отключить\nрекламу"));

        settings.adsDisabled = false;
        settings.save();
        MainMenuScreen.consentHandler = null; // a new process: no menu was built yet
        device = new Device();
        device.frames(200);
        assertTrue(settings.adsDisabled);
        assertTrue(device.screen() instanceof MainMenuScreen);
        assertFalse(device.texts().contains("Отключить\nрекламу"));
    }

    @Test
    public void privacyDialogsAndStorePageWithWebFallback() {
        device.tap("Политика\nконфиденциальности");
        assertTrue(device.texts().contains(PrivacyTexts.appOutro[0]));
        // Tapping an entry in the in-game privacy list starts an intent for that service's policy
        // page.
        device.tap("- Google Play Services;");
        device.frames(1);
        assertEquals("https://www.google.com/policies/privacy/", Shadows.shadowOf(device.launcher).getNextStartedActivity().getDataString());
        device.tap(Assets.INSTANCE.okButtonText);
        assertFalse(device.texts().contains(PrivacyTexts.appOutro[0]));

        // showPrivacyOptions opens a native AlertDialog, and its positive button closes it.
        AppSettings.INSTANCE.showPrivacyOptions();
        device.frames(2);
        assertTrue(device.dialogTexts().contains(PrivacyTexts.appIntro[0]));
        assertTrue(device.dialogTexts().contains("Google Play Services"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.frames(1);
        assertTrue(device.dialogTexts().isEmpty());

        // Robolectric does not check activities by default, so the market intent starts with the
        // Play Store package.
        device.tap("Экзамен\nПлощадка");
        device.tap("Скачать");
        device.frames(1);
        Intent market = Shadows.shadowOf(device.launcher).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market", market.getData().getScheme());

        Application application = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes an intent without a resolver throw
        // ActivityNotFoundException. Only the web page gets a resolver, so the launcher falls back
        // to that page.
        Shadows.shadowOf(application).checkActivities(true);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.va.practiceexam"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Shadows.shadowOf(application.getPackageManager()).addResolveInfoForIntent(page, browser);
        device.tap("Экзамен\nПлощадка");
        device.tap("Скачать");
        device.frames(1);
        assertEquals(page.getData(), Shadows.shadowOf(device.launcher).getNextStartedActivity().getData());
    }

    @Test
    public void themeButtonStoresThemeWithShuffledOrder() {
        // n entries, each index 0..n-1 present, make the stored order a permutation of the theme's
        // levels, and it must differ from 0, 1, 2, and so on.
        device.tap(Assets.INSTANCE.unregEquivTheme);
        assertEquals(Assets.INSTANCE.unregEquivTheme, settings.levelType);
        FloatArray order = new Json().fromJson(FloatArray.class, settings.getIndexList(settings.levelType));
        assertEquals(LevelNames.levelsUnregEquiv.length, order.size);
        FloatArray unshuffled = new FloatArray();
        for (int i = 0; i < order.size; i++) {
            assertTrue(order.contains(i));
            unshuffled.add(i);
        }
        assertFalse(unshuffled.equals(order));
    }

    @Test
    public void soundPlaysThroughLibgdxOnlyWithSoundOn() {
        List<Float> volumes = new java.util.ArrayList<>();
        // The proxy records the first argument of play and loop, which is the volume. It returns 7
        // for methods returning long and null for all others.
        Sound sound = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class[]{Sound.class}, (proxy, method, args) -> {
            if (method.getName().equals("play") || method.getName().equals("loop")) volumes.add((Float) args[0]);
            return method.getReturnType() == long.class ? 7L : null;
        });
        settings.soundEnabled = true;
        settings.soundVolume = 0.5f;
        // Volume is the setting times the call's factor: 0.5 × 0.8 = 0.4. loopSound plays at the
        // plain setting of 0.5 and returns the proxy's 7.
        SoundPlayer.INSTANCE.playWithVolume(sound, SoundPlayer.INSTANCE.kindShort, 0.8f);
        assertEquals(7L, SoundPlayer.INSTANCE.loopSound(sound));
        assertEquals(java.util.Arrays.asList(0.4f, 0.5f), volumes);
        // With sound off, nothing reaches the Sound and loopSound returns -1, so the list still
        // holds two volumes.
        settings.soundEnabled = false;
        SoundPlayer.INSTANCE.playSound(sound, SoundPlayer.INSTANCE.kindDefault);
        assertEquals(-1L, SoundPlayer.INSTANCE.loopSound(sound));
        assertEquals(2, volumes.size());
    }

    private void play(String theme) {
        device.tap(theme);
        device.tap(Assets.INSTANCE.playButtonText);
        device.settle();
        assertTrue(device.screen() instanceof LevelScreen);
    }

    /** The name of the situation the level screen shows. */
    private String situation() {
        for (String text : device.texts()) {
            // (?s) lets .* cross line breaks, and the group takes the non-space run after the
            // prefix, such as "1.13" from "…: 1.13\n…". Null is returned when no label has the
            // prefix.
            if (text.contains("Дорожная ситуация: ")) return text.replaceAll("(?s).*Дорожная ситуация: (\\S+).*", "$1");
        }
        return null;
    }

    private void tapCar(int type) {
        // Every car with that sequence index is tapped; none is tapped if nothing matches.
        for (int[] car : device.cars()) {
            if (car[0] == type) device.tap(car[1], car[2]);
        }
    }

    /** Taps the first car, lets it drive off, then taps the second, and waits for the verdict. */
    private void tapCarsInTurn(int first, int second) {
        tapCar(first);
        // 180 frames are 180 × 16 ms = 2.88 s of looper time for the first car to drive off.
        device.frames(180);
        tapCar(second);
        device.settle();
    }

    @Test
    public void carsTappedInOrderAreRightOtherOrderWrongAndListed() {
        play(Assets.INSTANCE.regularTheme);
        // Order 1 then 2 is right. Order 2 then 1 is wrong and puts the situation in the regular
        // theme's error list; it is then added to favorites.
        tapCarsInTurn(1, 2);
        assertTrue(device.texts().contains("Правильно!"));

        device.tap("Повторить");
        device.settle();
        tapCarsInTurn(2, 1);
        assertTrue(device.texts().toString(), device.texts().contains("Неправильно!"));
        String name = situation();
        assertTrue(settings.deserializeList(settings.errorRegLevelsNamesList).contains(name, false));
        device.tap("В избранное");
        assertTrue(settings.deserializeList(settings.favorLevelsNamesList).contains(name, false));
        device.tap("Далее");
        device.settle();
        // Next moves the theme's stored index from 0 to 1 and shows a different situation.
        assertEquals(1, settings.getIndex(Assets.INSTANCE.regularTheme));
        assertFalse(name.equals(situation()));
        tapCarsInTurn(1, 2);
        assertTrue(device.texts().toString(), device.texts().contains("Правильно!"));
    }

    @Test
    public void carsTappedTogetherCollide() {
        play(Assets.INSTANCE.regularTheme);
        // Tapped one straight after the other instead of in turn, the two cars are expected to
        // crash.
        tapCar(1);
        tapCar(2);
        device.settle();
        assertTrue(device.texts().toString(), device.texts().contains("Авария!"));
    }

    @Test
    public void answerButtonsGiveVerdicts() {
        play(Assets.INSTANCE.pointsmanTheme);
        // Pointsman levels are answered with buttons: the first answer is right, the second wrong.
        device.tap("Ответ 1");
        device.settle();
        assertTrue(device.texts().toString(), device.texts().contains("Правильно!"));
        device.tap("Повторить");
        device.settle();
        device.tap("Ответ 2");
        device.settle();
        assertTrue(device.texts().toString(), device.texts().contains("Неправильно!"));
    }

    @Test
    public void lastLevelOfThemeStoresStatistic() {
        device.tap(Assets.INSTANCE.regularTheme);
        settings.wrongAnswerList = "[\"x\"]";
        // Index 19 with one wrong answer recorded; a right answer here ends the theme, returns to
        // the menu, stores 95 and resets the index to 0.
        settings.setIndex(19, Assets.INSTANCE.regularTheme);
        device.tap(Assets.INSTANCE.playButtonText);
        device.settle();
        tapCarsInTurn(1, 2);
        device.tap("Далее");
        device.settle();
        assertTrue(device.screen() instanceof MainMenuScreen);
        assertEquals(95, settings.regSituationStatistic);
        assertEquals(0, settings.getIndex(Assets.INSTANCE.regularTheme));
        device.tap(Assets.INSTANCE.progressTitle);
        device.settle();
        assertTrue(device.screen() instanceof ProgressScreen);
        assertTrue(device.texts().contains("Правильных ответов: 95%"));
    }

    @Test
    public void favoritesStartOneAndReturnRemoveOneClearAll() {
        // With two favorites, the Start and Delete taps hit the last matching row, because find
        // returns the last match: 2.13 is played and deleted, leaving 1.13.
        settings.favorLevelsNamesList = "[\"1.13\",\"2.13\"]";
        settings.save();
        device.tap(Assets.INSTANCE.favorTheme);
        device.settle();
        assertTrue(device.screen() instanceof FavoritesScreen);
        assertTrue(device.texts().contains("Дорожная ситуация 1.13\nТема: " + Assets.INSTANCE.regularTheme));
        device.tap("Запустить");
        device.settle();
        assertEquals("2.13", situation());
        device.tap(30, 30);
        device.settle();
        assertTrue(device.screen() instanceof FavoritesScreen);
        device.tap("Удалить");
        device.tap(Assets.INSTANCE.cancelText);
        assertEquals(Array.with("1.13"), settings.deserializeList(settings.favorLevelsNamesList));
        device.tap("Очистить список");
        device.tap(Assets.INSTANCE.cancelText);
        // Clearing leaves an empty string and the empty-list message, whose OK leads back to the
        // menu.
        assertEquals("", settings.favorLevelsNamesList);
        assertTrue(device.texts().contains("Список избранного пока пуст. Добавляйте в него дорожные ситуации в процессе обучения."));
        device.tap(Assets.INSTANCE.okButtonText);
        device.settle();
        assertTrue(device.screen() instanceof MainMenuScreen);
        device.tap(Assets.INSTANCE.favorTheme);
        device.settle();
        // The back key on the favorites screen also returns to the menu.
        device.back();
        device.settle();
        assertTrue(device.screen() instanceof MainMenuScreen);
    }

    @Test
    public void progressCountsErrorsAndErrorListPlaysDeletesClears() {
        settings.errorRegLevelsNamesList = "[\"1.13\",\"13.13\",\"15.13\"]";
        settings.regSituationStatistic = 69;
        settings.unregEquivSituationStatistic = 70;
        settings.unregUnequivSituationStatistic = 89;
        settings.pointsmanSituationStatistic = 90;
        settings.save();
        device.tap(Assets.INSTANCE.progressTitle);
        device.settle();
        // The colours mark the expected bands: red below 70, yellow from 70 to 89, green from 90.
        Color red = new Color(0.855f, 0.043f, 0.043f, 1), yellow = new Color(0.914f, 0.706f, 0.051f, 1);
        assertEquals(red, device.label("Правильных ответов: 69%").getStyle().fontColor);
        assertEquals(yellow, device.label("Правильных ответов: 70%").getStyle().fontColor);
        assertEquals(yellow, device.label("Правильных ответов: 89%").getStyle().fontColor);
        assertEquals(new Color(0.243f, 0.58f, 0.071f, 1), device.label("Правильных ответов: 90%").getStyle().fontColor);
        // The help dialog shows first, and OK turns showHelpDialog off.
        assertTrue(device.texts().contains(Assets.INSTANCE.dialogTitleText));
        device.tap(Assets.INSTANCE.okButtonText);
        assertFalse(settings.showHelpDialog);
        List<String> texts = device.texts();
        // The error count label follows the theme name in drawing order, and three names were
        // stored.
        assertEquals("Ошибки: 3", texts.get(texts.indexOf(Assets.INSTANCE.regularTheme) + 1));
        device.tapImageAfter(Assets.INSTANCE.regularTheme);
        device.settle();
        assertTrue(device.screen() instanceof ErrorListScreen);
        // Play starts the first error, 1.13. Start and Delete hit the last row, so 15.13 is played
        // and then removed.
        device.tap(Assets.INSTANCE.playButtonText);
        device.settle();
        assertEquals("1.13", situation());
        device.tap(30, 30);
        device.settle();
        device.tap("Запустить");
        device.settle();
        assertEquals("15.13", situation());
        device.tap(30, 30);
        device.settle();
        assertTrue(device.screen() instanceof ErrorListScreen);
        device.tap("Удалить");
        device.tap(Assets.INSTANCE.cancelText);
        assertEquals(Array.with("1.13", "13.13"), settings.deserializeList(settings.errorRegLevelsNamesList));
        device.tap("Очистить список");
        device.tap(Assets.INSTANCE.cancelText);
        assertTrue(settings.deserializeList(settings.errorRegLevelsNamesList).isEmpty());
        assertTrue(device.texts().contains("Список ошибок пока пуст. В случае неправильного ответа дорожная ситуация попадeт в этот список."));
        // Back leads from the error list to progress, and from progress to the menu.
        device.back();
        device.settle();
        assertTrue(device.screen() instanceof ProgressScreen);
        device.back();
        device.settle();
        assertTrue(device.screen() instanceof MainMenuScreen);
    }
}
