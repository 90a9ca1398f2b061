package com.va.crossroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Preferences;
import com.yandex.mobile.ads.common.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.assets.Assets;
import app.game.GameSettings;
import app.progress.FavoritesScreen;
import app.progress.LevelScreen;
import app.progress.MainMenuScreen;
import app.progress.ProgressScreen;
import app.transitions.SlideTransition;
import com.badlogic.gdx.math.Interpolation;
import x1.c_2;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private Device device;
    private GameSettings settings;

    @Before
    public void start() {
        BillingClient.testReset();
        c_2.testStatus = 1;
        LevelScreen.interstitialState = 1;
        device = new Device();
        device.frames(200);
        settings = GameSettings.INSTANCE;
    }

    @After
    public void clearSettings() throws ReflectiveOperationException {
        java.lang.reflect.Field field = GameSettings.class.getDeclaredField("preferences");
        field.setAccessible(true);
        Preferences preferences = (Preferences) field.get(settings);
        preferences.clear();
        preferences.flush();
    }

    @Test
    public void launcherStartsToMenuWithAdsOutsideEea() {
        assertTrue(device.screen() instanceof MainMenuScreen);
        assertEquals(-1, settings.gdprConsentObtained);
        assertTrue(device.launcher.isInterstitialLoaded2());
        assertTrue(device.texts().contains(Assets.INSTANCE.regularTheme));
    }

    @Test
    public void consentDialogStoresAcceptAndDecline() {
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
        device.tap("Отключить\nрекламу");
        device.frames(30);
        assertFalse(settings.adsDisabled);
        BillingClient.testSells(true);
        device.tap("Отключить\nрекламу");
        device.frames(30);
        assertTrue(settings.adsDisabled);
        assertFalse(device.texts().contains("Отключить\nрекламу"));
        assertTrue(device.dialogTexts().contains("Покупка подтверждена"));
    }

    private void play(String theme) {
        device.tap(theme);
        device.tap(Assets.INSTANCE.playButtonText);
        device.settle();
        assertTrue(device.screen() instanceof LevelScreen);
    }

    private void tapCar(int type) {
        for (int[] car : device.cars()) {
            if (car[0] == type) device.tap(car[1], car[2]);
        }
    }

    @Test
    public void carsTappedInOrderAreRightOtherOrderWrongAndListed() {
        play(Assets.INSTANCE.regularTheme);
        tapCar(1);
        device.frames(180);
        tapCar(2);
        device.settle();
        assertTrue(device.texts().contains("Правильно!"));

        device.tap("Повторить");
        device.settle();
        tapCar(2);
        device.frames(180);
        tapCar(1);
        device.settle();
        assertTrue(device.texts().toString(), device.texts().contains("Неправильно!"));
        List<String> situation = device.texts().subList(0, 1);
        String name = situation.get(0).replaceAll("(?s).*Дорожная ситуация: (\\S+).*", "$1");
        assertTrue(settings.deserializeList(settings.errorRegLevelsNamesList).contains(name, false));
        device.tap("В избранное");
        assertTrue(settings.deserializeList(settings.favorLevelsNamesList).contains(name, false));
    }

    @Test
    public void carsTappedTogetherCollide() {
        play(Assets.INSTANCE.regularTheme);
        tapCar(1);
        tapCar(2);
        device.settle();
        assertTrue(device.texts().toString(), device.texts().contains("Авария!"));
    }

    @Test
    public void answerButtonsGiveVerdicts() {
        play(Assets.INSTANCE.pointsmanTheme);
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
        settings.setIndex(19, Assets.INSTANCE.regularTheme);
        device.tap(Assets.INSTANCE.playButtonText);
        device.settle();
        tapCar(1);
        device.frames(180);
        tapCar(2);
        device.settle();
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
    public void favoritesListShowsClearsAndGoesBack() {
        settings.favorLevelsNamesList = "[\"1.13\"]";
        settings.save();
        device.tap(Assets.INSTANCE.favorTheme);
        device.settle();
        assertTrue(device.screen() instanceof FavoritesScreen);
        assertTrue(device.texts().contains("Дорожная ситуация 1.13\nТема: " + Assets.INSTANCE.regularTheme));
        device.tap("Очистить список");
        device.tap(Assets.INSTANCE.cancelText);
        assertEquals("", settings.favorLevelsNamesList);
        device.tap(Assets.INSTANCE.okButtonText);
        device.settle();
        assertTrue(device.screen() instanceof MainMenuScreen);
    }

    @Test
    public void slideStartsAScreenAwayAndEndsInPlace() {
        SlideTransition in = SlideTransition.create(1, SlideTransition.LEFT, false, Interpolation.linear);
        assertEquals(480, in.offsetX(0, 480), 0.001f);
        assertEquals(0, in.offsetX(1, 480), 0.001f);
        SlideTransition out = SlideTransition.create(1, SlideTransition.DOWN, true, Interpolation.linear);
        assertEquals(400, out.offsetY(0.5f, 800), 0.001f);
        assertEquals(0, out.offsetX(0.5f, 480), 0.001f);
    }
}
