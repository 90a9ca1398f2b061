/*
 * Shows a progress bar, with a car image riding its filled edge, while Assets' AssetManager loads
 * in the background. Once loading is done and AppSettings reports ready, it switches to
 * MainMenuScreen. show must run first: it loads the screen's own atlas synchronously and sets up
 * the bar geometry that render later updates every frame.
 */
package app.progress;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.FitViewport;

import core.AppSettings;
import app.assets.Assets;

public class LoadingScreen extends BaseScreen {
    private String tag = LoadingScreen.class.getSimpleName();

    private Stage stage;
    private Image carIcon;
    private float fillRightEdge;
    private float carStartX;
    private Image barBackground;
    private Image barFill;
    private float barFullWidth;
    /**
     * Smoothed progress in 0..1. It trails the manager's real progress so the bar grows gradually.
     */
    private float displayedProgress;

    public LoadingScreen(ScreenTransitionGame game) {
        super(game);
    }

    @Override
    public InputProcessor getInputProcessor() {
        // Returns null, so this screen installs no input handler.
        return null;
    }

    @Override
    public void hide() {
        stage.dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // update() loads assets in steps and returns true when all are done. The screen still
        // waits for AppSettings.isReady before leaving.
        if (Assets.INSTANCE.assetManager.update()) { // Загрузка ресурсов
            if (AppSettings.INSTANCE.isReady())
                game.setScreen(new MainMenuScreen(game));
        }
        // Вычислить отображаемый прогресс
        displayedProgress = Interpolation.linear.apply(displayedProgress, Assets.INSTANCE.assetManager.getProgress(), 0.1f);

        // Ширина полосы заполнения по прогрессу
        barFill.setWidth(displayedProgress * barFullWidth);

        // Зафиксировать машину на правой границе заполнения
        carIcon.setX(carStartX + barFill.getWidth());

        // Перерисовка полосы заполнения
        barFill.invalidate();

        stage.act();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void show() {
        stage = new Stage(new FitViewport(480f, 800f));

        // Объект для загрузки графических ресурсов, относящихся к загрузочной заставке
        Assets.INSTANCE.assetManager.load("loading-images/loading-screen.pack.atlas", TextureAtlas.class);
        // finishLoading blocks until this atlas is in memory, so get() below can return it at
        // once.
        Assets.INSTANCE.assetManager.finishLoading();

        // Настройка
        TextureAtlas atlas = Assets.INSTANCE.assetManager.get("loading-images/loading-screen.pack.atlas", TextureAtlas.class);
        for (Texture t : atlas.getTextures())
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Создание полосы заполнения и установка её положения
        barBackground = new Image(atlas.findRegion("white_rect"));
        barBackground.setSize(300, 40);
        barBackground.setX(stage.getWidth() / 2 - barBackground.getWidth() / 2);
        barBackground.setY(stage.getHeight() / 2 - barBackground.getHeight() / 2);

        // заполняющая полоса
        barFullWidth = barBackground.getWidth() - 10;
        barFill = new Image(atlas.findRegion("red_rect"));
        barFill.setSize(barFullWidth, barBackground.getHeight() - 10);
        barFill.setX(stage.getWidth() / 2 - barFill.getWidth() / 2);
        barFill.setY(stage.getHeight() / 2 - barFill.getHeight() / 2);
        // правый край полностью заполненной полосы
        fillRightEdge = barFill.getX() + barFill.getWidth();

        // Создание машины и установка её положения
        carIcon = new Image(atlas.findRegion("car_side_view"));
        carIcon.setSize(30, 30);
        carIcon.setX(barBackground.getX() - 20f);
        // The car starts 20 left of the frame, and 40 above the frame's bottom puts it on the
        // frame's top edge.
        carIcon.setY(barBackground.getY() + 40f);
        // начальная позиция машины
        carStartX = carIcon.getX();

        // добавление на сцену
        stage.addActor(barBackground);
        stage.addActor(barFill);
        stage.addActor(carIcon);
    }
}
