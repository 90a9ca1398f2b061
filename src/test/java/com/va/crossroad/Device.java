/*
 * Drives the real launcher activity under Robolectric so tests can act like a user. The
 * constructor builds and resumes the activity and gives libGDX DeviceGL's GL objects and a fixed
 * surface. frame advances the main looper by 16 ms and draws once, and every tap and key press
 * goes through it, so input reaches the game through the normal render loop. The reading methods
 * reach the current screen and stage by reflection. They report labels, image buttons, dialog
 * texts and car positions in screen pixels with y down, the same coordinates tap takes.
 */
package com.va.crossroad;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.progress.BaseScreen;
import core.AppSettings;
import stubs.DeviceGL;

/**
 * Plays the device's part for the launcher under Robolectric: a GL stand-in, a 480x800 surface,
 * frames, and touches on the libGDX view.
 */
public class Device {

    /**
     * cars uses HEIGHT to turn the camera's y-up values into y-down screen pixels.
     */
    public static final int WIDTH = 480, HEIGHT = 800;
    public final AndroidLauncher launcher;
    private final AndroidGraphics graphics;
    /**
     * Kept so leaveAndReturn can drive the activity's pause and resume.
     */
    private final org.robolectric.android.controller.ActivityController<AndroidLauncher> controller;

    public Device() {
        // setup takes the activity through create, start and resume before its graphics are read.
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        // Set before the surface size and the first frame, so both use DeviceGL's GL20.
        graphics.setGL20(DeviceGL.gl20());
        graphics.onSurfaceChanged(DeviceGL.gl10(), WIDTH, HEIGHT);
    }

    /** Clears the stored settings, so that the next test starts from a fresh install. */
    public static void clearSettings() throws ReflectiveOperationException {
        // The preferences field is private, so it is read by reflection from the shared
        // GameSettings instance.
        java.lang.reflect.Field field = app.game.GameSettings.class.getDeclaredField("preferences");
        field.setAccessible(true);
        com.badlogic.gdx.Preferences preferences = (com.badlogic.gdx.Preferences) field.get(app.game.GameSettings.INSTANCE);
        preferences.clear();
        // flush writes the cleared state, so a Device built afterwards loads nothing saved by the
        // previous test.
        preferences.flush();
    }

    /** One frame: the main looper's clock moves on by a frame, then the game renders. */
    public void frame() {
        // Outside the loading screen no real time passes, and frames run as fast as the test calls
        // them.
        if (screen() instanceof app.progress.LoadingScreen) {
            // The asset manager's loader thread works in real time.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs the main-looper tasks that come due within the next 16 ms of the looper's clock,
        // before the frame is drawn.
        ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        // onDrawFrame makes libGDX process queued input and render the game once.
        graphics.onDrawFrame(DeviceGL.gl10());
    }

    /** The user leaves the app and comes back to it. */
    public void leaveAndReturn() {
        controller.pause().resume();
        frames(2);
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    /** Frames until the current screen has no screen coming after it, and the looper is idle. */
    public void settle() {
        // Always a fixed 360 frames, which is 360 × 16 ms = 5.76 s of looper time.
        frames(360);
    }

    public BaseScreen screen() {
        try {
            // current is private to ScreenTransitionGame, so it is read by reflection from
            // AppSettings.INSTANCE, the most recently built game.
            java.lang.reflect.Field field = app.progress.ScreenTransitionGame.class.getDeclaredField("current");
            field.setAccessible(true);
            return (BaseScreen) field.get(AppSettings.INSTANCE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Stage stage() {
        Object input = screen().getInputProcessor();
        // Only a Stage, or an InputMultiplexer whose first processor is taken as the Stage, is
        // recognised. Any other processor gives null, and texts then returns an empty list.
        if (input instanceof Stage) return (Stage) input;
        if (input instanceof com.badlogic.gdx.InputMultiplexer) {
            return (Stage) ((com.badlogic.gdx.InputMultiplexer) input).getProcessors().get(0);
        }
        return null;
    }

    /** Texts of the current stage's labels, in drawing order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Stage stage = stage();
        if (stage != null) collect(stage.getRoot(), texts);
        return texts;
    }

    /**
     * Walks depth first in drawing order. An invisible actor hides its whole subtree, because its
     * children are never visited.
     */
    private void collect(Group group, List<String> texts) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) continue;
            if (actor instanceof Label) texts.add(((Label) actor).getText().toString());
            // Image buttons carry no text, so each is listed as "[image button] x,y" with its
            // rounded screen centre; tapImageAfter parses this form back.
            if (actor instanceof com.badlogic.gdx.scenes.scene2d.ui.ImageButton) {
                Vector2 point = screenCentre(actor);
                texts.add("[image button] " + Math.round(point.x) + "," + Math.round(point.y));
            }
            if (actor instanceof Group) collect((Group) actor, texts);
        }
    }

    /** Texts of the Android dialog that is open, if any. */
    public List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        // Only the latest dialog Robolectric recorded is checked, and only while it still shows; a
        // dismissed dialog gives an empty list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Visibility is tested only on TextViews; children of a hidden ViewGroup are still walked
        // and judged by their own flag.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Taps the visible actor of the current stage that shows the text. */
    public void tap(String text) {
        // find returns the last visible match in drawing order, so where several rows show the
        // same text, the last row is tapped.
        Actor actor = find(stage().getRoot(), text);
        if (actor == null) throw new AssertionError("no \"" + text + "\" on " + screen().getClass().getSimpleName() + ": " + texts());
        // When the label belongs to a TextButton, the button's own centre is tapped instead of the
        // label's.
        if (actor.getParent() instanceof TextButton) actor = actor.getParent();
        Vector2 point = screenCentre(actor);
        tap(Math.round(point.x), Math.round(point.y));
    }

    /** The actor's centre in screen pixels, y down. */
    private Vector2 screenCentre(Actor actor) {
        // The actor's centre goes from local to stage units, then to pixels with y growing
        // downward.
        return stage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    /** The visible label of the current stage that shows the text. */
    public Label label(String text) {
        // Returns null when no visible label matches.
        return (Label) find(stage().getRoot(), text);
    }

    /** Taps the first image button listed after the text, as a row's arrow. */
    public void tapImageAfter(String text) {
        List<String> texts = texts();
        // The search starts at the text's own index. A text that is not listed gives index -1, and
        // subList then throws IndexOutOfBoundsException.
        for (String item : texts.subList(texts.indexOf(text), texts.size())) {
            if (item.startsWith("[image button] ")) {
                // 15 is the length of "[image button] ", so the rest is "x,y".
                String[] xy = item.substring(15).split(",");
                tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                return;
            }
        }
        throw new AssertionError("no image button after \"" + text + "\": " + texts);
    }

    /**
     * Later matches overwrite earlier ones, nested ones included, so the result is the last
     * visible match, or null.
     */
    private static Actor find(Group group, String text) {
        Actor found = null;
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) continue;
            if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) found = actor;
            if (actor instanceof Group) {
                Actor inner = find((Group) actor, text);
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    /** A touch down and up at these screen pixels (y down) on the libGDX view. */
    public void tap(int x, int y) {
        View view = graphics.getView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A frame between down and up lets libGDX handle the press in its own frame before the
        // release arrives.
        frame();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    /** The Android back key, pressed and released on the libGDX view. */
    public void back() {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }

    /** Each car of the level on screen: its answer type and screen pixels (y down). */
    public List<int[]> cars() {
        List<int[]> cars = new ArrayList<>();
        try {
            // gameLevel is private to LevelScreen; reading it from any other screen object throws
            // IllegalArgumentException.
            java.lang.reflect.Field field = app.progress.LevelScreen.class.getDeclaredField("gameLevel");
            field.setAccessible(true);
            app.assets.GameLevel level = (app.assets.GameLevel) field.get(screen());
            for (app.traffic.TrafficVehicle car : level.level.cars) {
                // Projecting the body's world position through the renderer's camera gives screen
                // pixels with y up.
                com.badlogic.gdx.math.Vector3 p = app.assets.GameRenderer.camera.project(
                        new com.badlogic.gdx.math.Vector3(car.body.getPosition().x, car.body.getPosition().y, 0));
                // y is flipped against HEIGHT: a projected 600 becomes 800 - 600 = 200 from the
                // top. Each entry is {sequence index, x, y}.
                cars.add(new int[]{car.getSequenceIndex(), Math.round(p.x), Math.round(HEIGHT - p.y)});
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return cars;
    }

    /**
     * Lists the screen class, then its texts with line breaks shown as " / ", cars on a level
     * screen, the next started intent and any open dialog's texts, one per line.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder("[screen] ").append(screen().getClass().getSimpleName());
        for (String text : texts()) sb.append("\n  ").append(text.replace("\n", " / "));
        if (screen() instanceof app.progress.LevelScreen) {
            for (int[] car : cars()) sb.append("\n  [car ").append(car[0]).append("] at ").append(car[1]).append(',').append(car[2]);
        }
        // getNextStartedActivity removes the intent from Robolectric's record, so describe
        // consumes it before a later read.
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivity();
        if (intent != null) sb.append("\n[intent] ").append(intent.getData()).append(' ').append(intent.getPackage());
        List<String> dialog = dialogTexts();
        if (!dialog.isEmpty()) sb.append("\n[dialog]");
        for (String text : dialog) sb.append("\n  ").append(text.replace("\n", " / "));
        return sb.toString();
    }


}
