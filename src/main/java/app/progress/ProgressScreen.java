/*
 * Shows learning progress per theme. A header has a back button, and a scrollable list holds six
 * themes, each with its percentage of correct answers colored by threshold. Every theme except the
 * all-levels one also shows its error count and an arrow leading to its error list. show creates
 * the stage and builds the whole UI through loadAssets, and hide disposes the stage, skin and
 * atlas. render clears the screen, leaves for the main menu on Escape or Back, and overlays the
 * help dialog once when the settings request it. All figures come from the GameSettings singleton,
 * as statistic fields and serialized lists of error names.
 */
package app.progress;

import app.assets.Assets;
import app.game.GameSettings;
import app.game.SoundPlayer;
import core.AppSettings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public class ProgressScreen extends BaseScreen {
    private Stage stage;
    private Skin skin;
    private TextureAtlas atlas;
    private Stack rootStack;

    /**
     * Seconds left before the next rebuild, counted down in render only while refreshing is true.
     */
    private float refreshTimer;

    private Array<String> themes;

    private String tag = ProgressScreen.class.getSimpleName();
    /**
     * These give the background clear color: red 1.0, green 251/255 ≈ 0.984, blue 230/255 ≈ 0.902.
     */
    private final float clearRed = 1.0f;
    private final float clearGreen = 251 / 255f;
    private final float clearBlue = 230 / 255f;
    private final float refreshInterval = 5f;
    /**
     * When true, render calls loadAssets every refreshInterval seconds (5), rebuilding the whole
     * UI.
     */
    private boolean refreshing = false;
    /**
     * Set to the error-index key of the theme whose arrow was tapped, then passed to
     * ErrorListScreen.
     */
    private String selectedItem = "empty error theme";

    private GameSettings settings;
    /**
     * Copied from settings.showHelpDialog at construction. While it is true, render adds the help
     * dialog.
     */
    private boolean helpPending = false;

    public ProgressScreen(ScreenTransitionGame game) {
        super(game);
        settings = GameSettings.INSTANCE;
        helpPending = settings.showHelpDialog;
    }

    /**
     * Both flags are cleared before building, so the help appears only once. The OK listener
     * clears the returned stack, which removes the dialog's actors; the empty stack stays in
     * rootStack.
     */
    private Stack buildHelpDialog() {
        helpPending = false;
        settings.showHelpDialog = false;
        final Stack stack;
        String titleText = Assets.INSTANCE.dialogTitleText;

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("В этом разделе можно следить за прогрессом обучения. " +
                "Статистика выражается в отношении правильных ответов к неправильным. " +
                "Этот показатель обновляется каждый раз когда Вы проходите все дорожные ситуации по выбранной теме.");
        stringBuilder.append("\n\n");
        stringBuilder.append("Дорожные ситуации, решенные неправильно попадают в список ошибок по теме," +
                " к которой они относятся. Списки с ошибками можно очищать.");

        InfoDialogBuilder dialogBuilder = new InfoDialogBuilder();
        stack = dialogBuilder.buildDialog(skin, titleText, stringBuilder,
                true, false);

        TextButton okBtn = dialogBuilder.getConfirmButton();
        okBtn.setText(Assets.INSTANCE.okButtonText);
        okBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                stack.clear();
            }
        });
        return stack;
    }

    /**
     * The four layers are added to the stack in back-to-front order: background, shadow, title,
     * back button. The shadow label's 5 pixel left pad and 105 cell height against the title's 100
     * shift it slightly right and down.
     */
    private Stack buildHeader() {
        //Создаем что-то типа стэка для заголовка.
        Stack headerStack = new Stack();
        Table headerBg = new Table();
        // The width is read from the stage, so the stage must exist before this runs; show creates
        // it before loadAssets.
        headerBg.add(new Image(skin, "dark_gray_rect")).expandY().top()
                .width(stage.getWidth()).height(100);
        //Основной верхний заголовок.
        Table mainHeadTable = new Table();
        mainHeadTable.add(new Label(Assets.INSTANCE.appTitle, skin, "white_font22"))
                .expandY().top().height(100);
        // Тень от основного заголовка.
        Table mainHeadShadow = new Table();
        mainHeadShadow.add(new Label(Assets.INSTANCE.appTitle, skin, "black_font22"))
                .expandY().top().padLeft(5).height(105);
        //Таблица для кнопки назад.
        Table tbBtnBack = new Table();
        ImageButton ivBtnBack = new ImageButton(skin, "back_arrow_btn");
        Image imageBack = ivBtnBack.getImage();
        // The button's default content is removed and only its image is added back, pinned to 30
        // by 30.
        ivBtnBack.clearChildren();
        ivBtnBack.add(imageBack).width(30).height(30);
        ivBtnBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                game.setScreen(new MainMenuScreen(game));
            }
        });
        tbBtnBack.add(ivBtnBack).width(60).height(60).expand()
                .top().left().padTop(20).padLeft(5);
        //Помещаем элементы – фон, тень, заголовок, кнопка назад – в стэк
        headerStack.add(headerBg);
        headerStack.add(mainHeadShadow);
        headerStack.add(mainHeadTable);
        headerStack.add(tbBtnBack);
        return headerStack;
    }

    /**
     * The themes field is also refilled here, and loadAssets reads it afterwards. Rows follow the
     * order of the add calls below.
     */
    private Table buildThemeList() {
        Table tbList = new Table();
        themes = new Array<>();

        themes.add(Assets.INSTANCE.allLevelsTheme,
                Assets.INSTANCE.regularTheme,
                Assets.INSTANCE.unregEquivTheme,
                Assets.INSTANCE.unregUnequivTheme);
        themes.add(Assets.INSTANCE.pointsmanTheme,
                Assets.INSTANCE.startMovingTheme);

        //Стиль для титра с названием темы. Черный цвет.
        Label.LabelStyle labelStyleBlack = new Label.LabelStyle();
        labelStyleBlack.font = Assets.INSTANCE.fonts.textFont;
        labelStyleBlack.fontColor = Color.BLACK;
        //Стили для подзаголовка с процентом правильных ответов.
        //Красный – меньше 70%.
        Label.LabelStyle labelStyleRed = new Label.LabelStyle(labelStyleBlack);
        // The copy constructor gives each style its own Color, so set() changes only this copy and
        // leaves labelStyleBlack and Color.BLACK untouched.
        labelStyleRed.fontColor.set(0.855f, 0.043f, 0.043f, 1);
        //Желтый – от 70 до 90%.
        Label.LabelStyle labelStyleYellow = new Label.LabelStyle(labelStyleBlack);
        labelStyleYellow.fontColor.set(0.914f, 0.706f, 0.051f, 1);
        //Зеленый – 90% и больше.
        Label.LabelStyle labelStyleGreen = new Label.LabelStyle(labelStyleBlack);
        labelStyleGreen.fontColor.set(0.243f, 0.58f, 0.071f, 1);

        for (int i = 0; i < themes.size; i++) {
            Table rowTable = new Table();
            rowTable.background(skin.getDrawable("very_light_yellow_rect"));

            Table leftTable = new Table();
            // Final so the arrow's click listener can capture the theme of its own row.
            final String key = themes.get(i);

            //Создаем заголовок темы в списке.
            Label titleLabel = new Label(key, labelStyleBlack);
            titleLabel.setWrap(true);
            //Получаем количество ошибок по теме.
            int errorsNumber = 0;
            // The all-levels theme has no error list. Its count stays 0, and its errors label is
            // never added (see below).
            if (!key.equals(Assets.INSTANCE.allLevelsTheme)) {
                errorsNumber = countErrors(key);
            }
            //Создаем строку для заголовка c ошибками.
            Label errorsLabel = new Label("Ошибки: " + errorsNumber, labelStyleBlack);

            //Получаем статистику по темам.
            int statistic = 0;
            // The key is matched against the six theme names, and any other name leaves statistic
            // at 0, which shows as red.
            if (key.equals(Assets.INSTANCE.allLevelsTheme))
                statistic = settings.allSituationsStatistic;
            else if (key.equals(Assets.INSTANCE.regularTheme))
                statistic = settings.regSituationStatistic;
            else if (key.equals(Assets.INSTANCE.unregEquivTheme))
                statistic = settings.unregEquivSituationStatistic;
            else if (key.equals(Assets.INSTANCE.unregUnequivTheme))
                statistic = settings.unregUnequivSituationStatistic;
            else if (key.equals(Assets.INSTANCE.pointsmanTheme))
                statistic = settings.pointsmanSituationStatistic;
            if (key.equals(Assets.INSTANCE.startMovingTheme))
                statistic = settings.startMovingSituationStatistic;
            //По умолчанию, красный. То есть, меньше 70%.
            Label.LabelStyle statisticLabelStyle = labelStyleRed;
            //если больше 70 но меньше 90%.
            if (statistic >= 70 && statistic < 90) {
                //Используем этот стиль для шрифта.
                statisticLabelStyle = labelStyleYellow;
            //иначе: если больше 90%. Используем для шрифта зеленый цвет.
            } else if (statistic >= 90) {
                statisticLabelStyle = labelStyleGreen;
            }

            Label statisticLabel = new Label("Правильных ответов: " + statistic + "%", statisticLabelStyle);
            statisticLabel.setWrap(true);

            // Each label is 360 wide plus 15 and 5 of side padding, which fills the 380 wide left
            // cell. With the 55 wide right cell a row takes 435, inside the 450 wide scroll pane.
            leftTable.add(titleLabel).width(360).left()
                    .padLeft(15).padRight(5).padTop(5).padBottom(5).row();
            if (!key.equals(Assets.INSTANCE.allLevelsTheme))
                leftTable.add(errorsLabel).width(360).left()
                    .padLeft(15).padRight(5).padBottom(5).row();
            leftTable.add(statisticLabel).width(360).left()
                    .padLeft(15).padBottom(5);

            Table rightTable = new Table();
            // Для всех тем, кроме первой, показываем стрелку вправо, чтобы перейти к списку ошибок по теме.
            if (!key.equals(Assets.INSTANCE.allLevelsTheme)) {
                ImageButton ivForward = new ImageButton(skin, "right_arrow_btn");
                ivForward.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        playClickSound();
                        //получить ключ.
                        selectedItem = settings.getErrorIndexKey(key);
                        //Перейти к списку ошибок по теме.
                        game.setScreen(new ErrorListScreen(game, selectedItem));
                    }
                });
                Image imageForward = ivForward.getImage();
                ivForward.clearChildren();
                ivForward.add(imageForward).width(30).height(30);
                // Themes without an arrow still get an empty 55 wide right cell, so all rows keep
                // the same width.
                rightTable.add(ivForward).width(50).padTop(5).padBottom(5).padRight(5);
            }
            rowTable.add(leftTable).width(380);
            rowTable.add(rightTable).width(55);
            tbList.add(rowTable).padBottom(10);
            tbList.row();
        }//end for.
        return tbList;
    }

    private Table buildScrollArea() {
        Table root = new Table();

        Table tbBorder = new Table();
        tbBorder.setBackground(skin.getDrawable("yellow_gray_rect"));

        Table tbIndicator = new Table();

        Table tbList = new Table();

        // The list is held in a fixed 450 by 600 pane, so it scrolls once the rows are taller than
        // 600.
        ScrollPane scrollPane = new ScrollPane(buildThemeList());
        scrollPane.setFadeScrollBars(false);
        //ScrollPane styling.
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        Image imgBackground = new Image(skin, "dark_gray_rect");
        Image imgScroll = new Image(skin, "light_gray_rect");
        scrollPaneStyle.vScroll = imgScroll.getDrawable();
        // The min widths make the scroll track and the knob 5 pixels wide.
        scrollPaneStyle.vScroll.setMinWidth(5);
        scrollPaneStyle.vScrollKnob = imgBackground.getDrawable();
        scrollPaneStyle.vScrollKnob.setMinWidth(5);
        // apply style.
        scrollPane.setStyle(scrollPaneStyle);

        tbList.add(scrollPane).width(450).height(600);

        tbBorder.add(tbIndicator).row();
        tbBorder.add(tbList);

        root.add(tbBorder).top().padTop(20).row();

        return root;
    }

    /**
     * Deserializes the stored error-name list for the given theme and returns its size. A name
     * that matches none of the five themes, such as the all-levels one, leaves the empty Array and
     * gives 0.
     */
    private int countErrors(String header) {
        Array<String> errList = new Array<>();
        if (header.equals(Assets.INSTANCE.regularTheme))
            errList = settings.deserializeList(settings.errorRegLevelsNamesList);
        if (header.equals(Assets.INSTANCE.unregEquivTheme))
            errList = settings.deserializeList(settings.errorUnregEquivNamesList);
        if (header.equals(Assets.INSTANCE.unregUnequivTheme))
            errList = settings.deserializeList(settings.errorUnregUnequivNamesList);
        if (header.equals(Assets.INSTANCE.pointsmanTheme))
            errList = settings.deserializeList(settings.errorPointsmanNamesList);
        if (header.equals(Assets.INSTANCE.startMovingTheme))
            errList = settings.deserializeList(settings.errorStartMovingNamesList);
        return errList.size;
    }

    private void playClickSound() {
        //Звук при нажиме на кнопку.
        SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
    }

    /**
     * Loads the atlas with linear filtering so textures scale smoothly with the viewport, then
     * builds the skin over that atlas. stage.clear() drops actors from a previous build, so a
     * rebuild doesn't pile copies on top. Header and list fill rootStack, and rootStack is added
     * to the stage last.
     */
    private void loadAssets() {
        atlas = new TextureAtlas(Gdx.files.internal("images_ui/crossroad-ui.pack.atlas"));
        for (Texture tx: atlas.getTextures()) {
            tx.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        skin = new Skin(Gdx.files.internal("images_ui/crossroad-ui.json"), atlas);
        stage.clear();

        rootStack = new Stack();
        rootStack.setFillParent(true);
        rootStack.setSize(stage.getWidth(), stage.getHeight());

        rootStack.add(buildHeader());
        rootStack.add(buildScrollArea());

        // The themes field is filled by buildThemeList inside buildScrollArea above, so this check
        // has to come after that call.
        if (themes.size == 0) {
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("Список избранного пока пуст. Добавляйте в него дорожные ситуации в процессе обучения.");

            final Stack infoStack;
            String titleText = Assets.INSTANCE.dialogTitleText;

            InfoDialogBuilder dialogBuilder = new InfoDialogBuilder();
            infoStack = dialogBuilder.buildDialog(skin, titleText, stringBuilder,
                    true, false);

            TextButton okBtn = dialogBuilder.getConfirmButton();
            okBtn.setText(Assets.INSTANCE.okButtonText);
            okBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    playClickSound();
                    game.setScreen(new MainMenuScreen(game));
                }
            });
            // Added last, the dialog is drawn over the header and list, and being modal it blocks
            // input to them.
            rootStack.add(infoStack);
        }

        rootStack.pack();

        // Добавить все стеки в сцену.
        stage.addActor(rootStack);
    }

    @Override
    public InputProcessor getInputProcessor() {
        return stage;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void hide() {
        // The stage, skin and atlas are all disposed here, so show has to run again before this
        // screen renders.
        stage.dispose();
        skin.dispose();
        atlas.dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(clearRed, clearGreen, clearBlue, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Reaching zero resets the timer to 5 seconds and rebuilds everything.
        if (refreshing) {
            refreshTimer -= delta;
            if (refreshTimer <= 0) {
                refreshTimer = refreshInterval;
                loadAssets();
            }
        }
        // setScreen renders a new screen once, with delta 0, in the frame whose key opened it (back
        // on the error list), so keys count only from the next frame on.
        if (delta > 0 && (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE) || Gdx.input.isKeyJustPressed(Input.Keys.BACK))) {
            game.setScreen(new MainMenuScreen(game));
        }

        if (helpPending) {
            // buildHelpDialog clears helpPending, so this branch runs on a single frame.
            rootStack.add(buildHelpDialog());
        }

        // Acting before drawing makes the frame show the results of this frame's actions and
        // input.
        stage.act(delta);
        stage.draw();

        // Рендер границ всех областей – для тестирования.
        boolean DEBUG_DRAW = false;
        stage.setDebugAll(DEBUG_DRAW);
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recenters the camera, so the viewport's world area stays centered after the
        // window size changes.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {
        AppSettings.INSTANCE.onResume();
    }

    @Override
    public void show() {
        // The ExtendViewport keeps at least a 480 by 800 world and extends one side to match the
        // screen shape. The stage must exist before loadAssets, which reads its size.
        stage = new Stage(new ExtendViewport(480f, 800f));
        loadAssets();
        // Перехват нажатий Android-клавиши "Назад".
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }
}
