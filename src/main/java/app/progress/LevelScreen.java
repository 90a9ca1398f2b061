/*
 * Runs one traffic situation at a time. show builds the stage and skin; then startLevel reads the
 * stored position and order for the current level type, builds a GameLevel and its renderer, and
 * lays out the header. Each render steps the simulation unless an ad is on screen, shows answer
 * buttons when a choice is due, and shows a verdict panel once the level ends. The verdict buttons
 * advance the stored position, replay the situation, add it to favourites or leave. Wrong answers
 * are recorded in settings and turned into a percentage at the end of the run.
 */
package app.progress;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.ai.GdxAI;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import app.assets.Assets;
import app.assets.GameLevel;
import app.assets.GameRenderer;
import app.assets.Level;
import app.game.GameSettings;
import app.game.SoundPlayer;
import core.AppSettings;

/**
 * Plays the situations of the current level type in the stored order, from the stored position.
 * from tells where the player came from: 0 the main menu, 3 a list (favourites or an error list).
 */
public class LevelScreen extends BaseScreen {

    /**
     * 0 while an interstitial ad is on screen, and the level waits; 1 otherwise.
     */
    public static int interstitialState = 1;

    /**
     * Only the value 3 changes where leave goes; any other value returns to the main menu.
     */
    private final int from;
    private final GameSettings settings = GameSettings.INSTANCE;
    /**
     * Re-read from settings by each startLevel.
     */
    private String levelType;
    /**
     * Index into the stored order; next saves the following index before rebuilding.
     */
    private int position;
    private GameLevel gameLevel;
    private GameRenderer renderer;
    private Stage stage;
    private Skin skin;
    private TextureAtlas atlas;
    /**
     * Empty while no choice is pending; render treats an empty table as one of its conditions for
     * showing the answer buttons.
     */
    private Table answers;
    /**
     * Null while the situation runs. render builds a verdict only while this is null, so each
     * ending shows exactly one panel.
     */
    private Table verdict;
    private Label.LabelStyle textStyle;

    public LevelScreen(ScreenTransitionGame game, int from) {
        super(game);
        this.from = from;
    }

    @Override
    public void show() {
        // In a 480 × 800 extend viewport, the header widths below fit the virtual width on any
        // screen aspect.
        stage = new Stage(new ExtendViewport(480f, 800f));
        // The UI atlas belongs to this screen and is disposed in hide, apart from the game atlas
        // held by Assets.
        atlas = new TextureAtlas(Gdx.files.internal("images_ui/crossroad-ui.pack.atlas"));
        skin = new Skin(Gdx.files.internal("images_ui/crossroad-ui.json"), atlas);
        // Uses the font loaded by Assets, so loading must have finished before this screen is
        // shown.
        textStyle = new Label.LabelStyle(Assets.INSTANCE.fonts.textFont, Color.BLACK);
        startLevel();
    }

    private void startLevel() {
        levelType = settings.levelType;
        position = settings.getIndex(levelType);
        FloatArray order;
        try {
            // The stored order is JSON for a float array; unparsable text is caught, and null is
            // passed on.
            order = new Json().fromJson(FloatArray.class, settings.getIndexList(levelType));
        } catch (SerializationException e) {
            // Level falls back to the first situation when it has no order.
            order = null;
        }
        // startLevel also runs from next without leaving the screen, so the previous level and
        // renderer are released before they are replaced.
        if (gameLevel != null) gameLevel.dispose();
        if (renderer != null) renderer.dispose();
        gameLevel = new GameLevel(game, order, position);
        renderer = new GameRenderer(gameLevel);
        // The new renderer has not received a resize yet, so it is sized to the current window
        // here.
        renderer.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        buildUi();
    }

    private void buildUi() {
        // Clearing the stage also drops any earlier verdict and answer buttons; verdict is reset
        // so that render may show a new one.
        stage.clear();
        verdict = null;
        Level level = gameLevel.level;
        Table root = new Table();
        root.setFillParent(true);
        Table header = new Table();
        header.setBackground(skin.getDrawable("very_light_yellow_rect"));
        ImageButton back = new ImageButton(skin, "back_arrow_btn");
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                leave();
            }
        });
        // 50 for the button with 5 padding each side, plus the 410-wide texts with 5 each side,
        // adds up to exactly the 480-unit virtual width.
        header.add(back).width(50).height(50).pad(5).top();
        Label info = new Label(level.getInfo().toString().trim(), textStyle);
        info.setWrap(true);
        Label task = new Label(level.getSubtitle(), textStyle);
        task.setWrap(true);
        Table texts = new Table();
        texts.add(info).width(400).left().row();
        texts.add(task).width(400).left().padTop(5);
        header.add(texts).width(410).pad(5);
        root.add(header).expandX().fillX().top().row();
        answers = new Table();
        // expand with bottom pins the answer row near the lower edge, 20 units above it.
        root.add(answers).expand().bottom().padBottom(20);
        stage.addActor(root);
    }

    /**
     * One button per answer id; a press gives the id as the chosen speed and starts the cars.
     */
    private void showAnswers() {
        // Buttons are labelled by position from 1, while each sends the id stored at that
        // position, so the second button sends ids.get(1) whatever its value.
        Array<Integer> ids = gameLevel.level.getAnswerIds();
        for (int i = 0; i < ids.size; i++) {
            final int id = ids.get(i);
            answers.add(button("Ответ " + (i + 1), "dark_green_btn", () -> {
                // The buttons remove themselves first; this also lets render's empty-table check
                // show them again if the level asks for another choice.
                answers.clear();
                gameLevel.setAnswer(id);
                gameLevel.moveRoadUsers();
            })).width(130).height(60).pad(5);
        }
    }

    private void showVerdict() {
        Level level = gameLevel.level;
        // Only levelCompleted counts as right; a failure and a crash both record an error.
        boolean right = gameLevel.levelCompleted;
        if (!right) {
            String name = level.situation;
            // The situation name enters the theme's error list once, and enters the run's
            // wrong-answer list at most once through withName; storeStatistic later counts that
            // list.
            Array<String> errors = settings.deserializeList(settings.getErrorNames(level.getTheme()));
            if (!errors.contains(name, false)) settings.addErrorName(errors, level.getTheme(), name);
            settings.wrongAnswerList = withName(settings.wrongAnswerList, name);
            settings.save();
        }
        // When the level is not completed, gameOver picks the crash title over the plain wrong
        // one.
        String title = right ? "Правильно!" : gameLevel.gameOver ? "Авария!" : "Неправильно!";
        verdict = new Table();
        verdict.setBackground(skin.getDrawable("dark_white_rect_up"));
        Color titleColor = right ? new Color(0.1f, 0.5f, 0.1f, 1) : new Color(0.8f, 0.1f, 0.1f, 1);
        verdict.add(new Label(title, new Label.LabelStyle(Assets.INSTANCE.fonts.titleFont, titleColor))).pad(10).row();
        Label description = new Label(level.getDescription(), textStyle);
        description.setWrap(true);
        verdict.add(description).width(400).pad(10).row();
        Table buttons = new Table();
        buttons.add(button("Далее", "dark_green_btn", this::next)).pad(5);
        buttons.add(button("Повторить", "red_btn", this::retry)).pad(5).row();
        buttons.add(button("В избранное", "light_green_btn", this::addToFavorites)).pad(5);
        buttons.add(button("Выход", "red_btn", this::leave)).pad(5);
        verdict.add(buttons);
        // pack sizes the table to its contents, so the next line can centre it in stage units.
        verdict.pack();
        verdict.setPosition((stage.getWidth() - verdict.getWidth()) / 2, (stage.getHeight() - verdict.getHeight()) / 2);
        stage.addActor(verdict);
    }

    private TextButton button(String text, String style, final Runnable action) {
        final TextButton button = new TextButton(text, skin, style);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                action.run();
            }
        });
        return button;
    }

    private void next() {
        // Example: with stepCount 10 and position 9, nextPosition 10 ends the run, stores the
        // statistic, resets the index to 0 and leaves. At position 3 it saves 4 and rebuilds on
        // this screen.
        int nextPosition = position + 1;
        if (nextPosition >= gameLevel.level.stepCount) {
            storeStatistic();
            settings.setIndex(0, levelType);
            leave();
        } else {
            settings.setIndex(nextPosition, levelType);
            stopCars();
            startLevel();
            // startLevel created a new GameLevel, so a fresh multiplexer is installed to route
            // input to it rather than to the old one.
            Gdx.input.setInputProcessor(getInputProcessor());
        }
    }

    private void retry() {
        // Replays the same situation without a rebuild: the cars are stopped, and the static
        // resetRequested flag is left for GameLevel to act on.
        stopCars();
        GameLevel.resetRequested = true;
        // Removing and nulling the verdict lets render show a new one when this attempt ends; the
        // answers are cleared for the same reason.
        verdict.remove();
        verdict = null;
        answers.clear();
    }

    private void addToFavorites() {
        // A second press changes nothing, since withName skips a name already present. The
        // settings are saved at once.
        settings.favorLevelsNamesList = withName(settings.favorLevelsNamesList, gameLevel.level.situation);
        settings.save();
    }

    /** The stored list with the name added, unless it holds the name already. */
    private String withName(String list, String name) {
        // contains with false compares by equals, not by identity.
        Array<String> names = settings.deserializeList(list);
        if (!names.contains(name, false)) names.add(name);
        return settings.serializeList(names);
    }

    /**
     * The share of right answers of the whole run, in percent, goes to the theme's statistic.
     */
    private void storeStatistic() {
        int steps = gameLevel.level.stepCount;
        int wrong = settings.deserializeList(settings.wrongAnswerList).size;
        // Example: 20 steps with 3 wrong names gives round(100 × 17 / 20) = 85. More wrong names
        // than steps clamps the share to 0. With 0 steps, 0 / 0 is NaN, and Math.round returns 0.
        int share = Math.round(100f * Math.max(steps - wrong, 0) / steps);
        Assets assets = Assets.INSTANCE;
        // Only the six base themes have a statistic. For favourites or an error list no branch
        // matches and the share is dropped, yet the wrong-answer list below is still cleared.
        if (levelType.equals(assets.allLevelsTheme)) settings.allSituationsStatistic = share;
        if (levelType.equals(assets.regularTheme)) settings.regSituationStatistic = share;
        if (levelType.equals(assets.unregEquivTheme)) settings.unregEquivSituationStatistic = share;
        if (levelType.equals(assets.unregUnequivTheme)) settings.unregUnequivSituationStatistic = share;
        if (levelType.equals(assets.pointsmanTheme)) settings.pointsmanSituationStatistic = share;
        if (levelType.equals(assets.startMovingTheme)) settings.startMovingSituationStatistic = share;
        // Clearing the list starts the next run's count at zero.
        settings.wrongAnswerList = "";
        settings.save();
    }

    private void stopCars() {
        // Called before every leave, retry and move to the next situation.
        for (int i = 0; i < gameLevel.level.cars.size; i++) {
            gameLevel.level.cars.get(i).markFinished();
        }
    }

    private void leave() {
        stopCars();
        // With from 3 the player returns to the list they came from: favourites when the type is
        // the favourites theme, otherwise the error list for this type.
        if (from != 3) {
            game.setScreen(new MainMenuScreen(game));
        } else if (levelType.equals(Assets.INSTANCE.favorTheme)) {
            game.setScreen(new FavoritesScreen(game));
        } else {
            game.setScreen(new ErrorListScreen(game, levelType));
        }
    }

    private void playClickSound() {
        SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.3f, 0.3f, 0.3f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // While an ad is up, the clock and the level stand still, but the last frame is still
        // drawn and the UI still takes input.
        if (interstitialState != 0) {
            // Advances the shared gdx-ai clock by the same delta as the level, so both pause
            // together.
            GdxAI.getTimepiece().update(delta);
            gameLevel.update(delta);
        }
        renderer.render();
        if (verdict == null && (gameLevel.levelCompleted || gameLevel.levelFailed || gameLevel.gameOver)) {
            showVerdict();
        }
        // Only for gameType 2: when the level signals a choice outside action mode and neither
        // buttons nor a verdict are up, the buttons are built once and the signal is cleared.
        if (gameLevel.gameType == 2 && gameLevel.isActionActive() && !gameLevel.isActionMode()
                && answers.getChildren().size == 0 && verdict == null) {
            showAnswers();
            gameLevel.setActionActive(false);
        }
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // true recentres the camera, so stage coordinates start at the lower-left corner.
        stage.getViewport().update(width, height, true);
        renderer.resize(width, height);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        AppSettings.INSTANCE.onResume();
    }

    @Override
    public void hide() {
        // Releases what show and startLevel created; the font and assets owned by Assets are left
        // alone.
        gameLevel.dispose();
        renderer.dispose();
        stage.dispose();
        skin.dispose();
        atlas.dispose();
    }

    @Override
    public InputProcessor getInputProcessor() {
        // The stage comes first, so the UI gets each event before the level. A new multiplexer is
        // built on every call, which next relies on after it replaces gameLevel.
        return new InputMultiplexer(stage, gameLevel);
    }
}
