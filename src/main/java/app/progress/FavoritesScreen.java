/*
 * Shows the saved list of favourite levels. reloadUi reads the serialized names from GameSettings
 * and builds everything inside one root Stack: a header, a scrollable row per level with remove
 * and start buttons, and a footer with play and clear buttons. Confirmation dialogs are added to
 * that Stack later, so they overlay the list. Every change to the list is serialized back into
 * GameSettings, saved and followed by a full reloadUi, so the widgets and the favorites field
 * always come from the stored string. Starting a level writes the favourites theme, a start index
 * and an identity order into settings before switching to LevelScreen.
 */
package app.progress;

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
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import app.assets.Assets;
import app.assets.LevelNames;
import app.game.GameSettings;
import app.game.SoundPlayer;
import core.AppSettings;

public class FavoritesScreen extends BaseScreen {
    private String tag = FavoritesScreen.class.getSimpleName();
    /**
     * Clear colour used by render every frame; alpha is fixed at 1 there.
     */
    private final float bgRed = 1f, bgGreen = 0.9843137f, bgBlue = 0.9019608f;
    private Stage stage;
    private Skin skin;
    private TextureAtlas atlas;
    private boolean timerEnabled = false;
    private final float reloadInterval = 5f; // секунды
    private float reloadTimer = 0f;
    /**
     * Rebuilt by every reloadUi. Dialogs are added to it afterwards, and a Stack draws its
     * children in the order they were added, so a dialog covers the header and the list.
     */
    private Stack root;

    private TextButton playButton;
    private String selectedLevel;
    /**
     * Raw Array of Strings, cast on every read. buildList assigns it as a side effect, so code may
     * use it only after buildLayout has run in the current reloadUi.
     */
    private Array favorites;

    // SETTINGS
    private GameSettings settings = GameSettings.INSTANCE;

    public FavoritesScreen(ScreenTransitionGame game) {
        super(game);
    }

    @Override
    public void show() {
        // Создаём Stage и UI
        stage = new Stage(new ExtendViewport(480, 800));
        // The stage must already exist here, because reloadUi clears it and reads its width for
        // the header bar.
        reloadUi();
        // With BACK caught, Android does not handle the key itself, and render turns it into a
        // return to the main menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }


    /**
     * Footer row with two fixed 150x70 buttons: play starts the favourites theme from its first
     * level, and clear opens a confirmation overlay.
     */
    private Table buildButtons() {
        Table layout = new Table();
        playButton = new TextButton(Assets.INSTANCE.playButtonText, skin, "play_btn");
        playButton.padLeft(20);
        playButton.padRight(20);


        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();

                AppSettings.INSTANCE.showAd();
                // selectLevel sets the index to 0 and the order to identity and saves, so
                // LevelScreen finds the favourites theme ready when it reads settings.
                selectLevel(Assets.INSTANCE.favorTheme);
                game.setScreen(new LevelScreen(game, 3));
            }
        });
        TextButton cleanListButton = new TextButton("Очистить список", skin, "red_btn");
        cleanListButton.getLabel().setWrap(true);
        cleanListButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();

                // The dialog is added to the current root, so a later reloadUi drops it together
                // with the old root.
                root.add(showClearConfirm());
            }
        });
        layout.add(playButton)
                .width(150).height(70)
                .padRight(20);
        layout.add(cleanListButton)
                .width(150).height(70);
        return layout;
    }

    /**
     * Four layers, drawn bottom to top: the grey bar as wide as the stage, a black copy of the
     * title offset slightly to act as a shadow, the white title, and the back button.
     */
    private Stack buildHeader() {
        Stack header = new Stack();
        // Header background
        Table headerBg = new Table();
        headerBg.add(new Image(skin, "dark_gray_rect"))
                .expandY().top().width(stage.getWidth()).height(100);
        // Title
        Table titleLayout = new Table();
        titleLayout.add(new Label(Assets.INSTANCE.favorTheme, skin, "white_font22"))
                .expandY().top().height(100);
        Table titleLayout2 = new Table();
        titleLayout2.add(new Label(Assets.INSTANCE.favorTheme, skin, "black_font22"))
                .expandY().top().padLeft(5).height(100 + 5);
        // Выход
        Table backBtnLayout = new Table();
        ImageButton backBtn = new ImageButton(skin, "back_arrow_btn");
        Image bckImg = backBtn.getImage();
        // The button's image is taken out and added again so that it can be fixed at 30x30 inside
        // the 60x60 button cell.
        backBtn.clearChildren();
        backBtn.add(bckImg).width(30).height(30);
        backBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                game.setScreen(new MainMenuScreen(game));
            }
        });
        backBtnLayout.add(backBtn).width(60).height(60)
                .expand().top().left().padTop(20).padLeft(5);
        header.add(headerBg);
        header.add(titleLayout2);
        header.add(titleLayout);
        header.add(backBtnLayout);
        return header;
    }

    /**
     * Deserializes the stored string on every build, so rows always reflect saved settings and
     * never earlier in-memory edits.
     */
    private Table buildList() {
        Table layout = new Table();
        // Списки уровней
        GameSettings settings = this.settings;
        favorites = settings.deserializeList(settings.favorLevelsNamesList);

        // A single style built from the shared text font and shared by every row label.
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = Assets.INSTANCE.fonts.textFont;
        labelStyle.fontColor = Color.BLACK;
        for (int i = 0; i < favorites.size; i++) {
            // Layout рядка
            Table layout2 = new Table();
            layout2.background(skin.getDrawable("very_light_yellow_rect"));
            // Label названия уровня
            String levelName = (String) favorites.get(i);
            StringBuilder levelNameSb = new StringBuilder("Дорожная ситуация ")
                    .append(levelName)
                    .append("\n")
                    .append("Тема: ")
                    .append(getTopic(levelName));
            // The label takes the libGDX StringBuilder directly as its CharSequence, giving two
            // lines: the level name and its topic from getTopic.
            Label levelLabel = new Label(levelNameSb, labelStyle);
            levelLabel.setWrap(true);
            levelLabel.getText().toString();
            // The level name is stored as the actor name, and both row buttons read it back from
            // here instead of from the loop variable.
            levelLabel.setName(levelName);
            // Менюшка
            Table rightTable = new Table();
            TextButton removeButton = new TextButton("Удалить", skin, "red_btn");
            removeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                // Each press builds its own dialog builder, so the listeners below close over this
                // one dialog and this row's label.
                InfoDialogBuilder dialogBuilder = new InfoDialogBuilder();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Дорожная ситуация ").append(levelName).append(" будет удалена из Избранного. Удалить?");
                Stack infoLayout = dialogBuilder.buildDialog(skin, Assets.INSTANCE.dialogTitleText,
                        stringBuilder, true, true);
                // Лейблы кнопок
                TextButton okButton = dialogBuilder.getConfirmButton();
                // The confirm slot gets the cancel text and only removes the dialog window, so the
                // list is left unchanged.
                okButton.setText(Assets.INSTANCE.cancelButtonText);
                    okButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            playClickSound();

                            dialogBuilder
                                    .getDialogWindow()
                                    .remove();
                        }
                    });
                TextButton backButton = dialogBuilder.getCancelButton();
                backButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        playClickSound();

                        SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                        // removeValue with identity false compares by equals and drops only the
                        // first equal name; the list is then serialized, saved and the whole UI
                        // rebuilt, which also removes this dialog.
                        favorites.removeValue(levelLabel.getName(), false);
                        settings.favorLevelsNamesList = settings.serializeList(favorites);
                        settings.save();
                        reloadUi();
                    }
                });
                // Added on top of root, so it covers the list until one of its buttons is pressed.
                root.add(infoLayout);
                }
            });

            TextButton startButton = new TextButton("Запустить", skin, "dark_green_btn_2");
            startButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    playClickSound();
                    String levelName = levelLabel.getName();
                    // Keeps the position of the last entry equal to the clicked name; if there is
                    // none, 0 is used. Example: with favorites [A, B, C], clicking B gives
                    // currentIndex 1.
                    int currentIndex = 0;
                    for (int j = 0; j < favorites.size; j++) {
                        if (((String) favorites.get(j)).equals(levelName)) {
                            currentIndex = j;
                        }
                    }
                    // Theme and start index go into settings before LevelScreen is created,
                    // because that screen reads them from settings.
                    settings.levelType = Assets.INSTANCE.favorTheme;
                    settings.setIndex(currentIndex, settings.levelType);
                    // The order is always the identity 0..n-1, so for three favourites saveLevels
                    // stores [0, 1, 2] and play follows the list order from the clicked entry.
                    FloatArray orderIndexes = new FloatArray();
                    for (int j = 0; j < favorites.size; j++) {
                        orderIndexes.add(j);
                        Gdx.app.log(tag, "i = " + j);
                    }
                    saveLevels(orderIndexes);
                    settings.save();
                    AppSettings.INSTANCE.showAd();
                    game.setScreen(new LevelScreen(game, 3));
                }
            });
            // в два рядка
            layout2.add(levelLabel).width(430)
                    .padLeft(5)
                    .padRight(5)
            ;
            layout2.add(rightTable).expandX();
            layout2.row();
            Table leftTable = new Table();
            leftTable.add(removeButton).right().width(100).height(40)
                    .padRight(5)
            ;
            leftTable.add(startButton).right().width(100).height(40)
            ;
            layout2.add(leftTable).colspan(2).right()
                    .padBottom(10)
                    .padTop(5)
            ;
            // колонки
            layout.add(layout2).width(440)
                    .padBottom(5)
                    .row();
        }
        return layout;
    }

    /**
     * The scroll area has a fixed size of 450x500 and sits 150px down, which clears the 100px
     * header. The footer buttons follow 40px below it.
     */
    private Table buildLayout() {
        Table layout = new Table();
        // Для скролинга
        Table layout2 = new Table();
        layout2.setBackground(skin.getDrawable("yellow_gray_rect"));
        Table spacerTable = new Table();
        Table scrollTab = new Table();
        ScrollPane scroll = new ScrollPane(buildList());
        scroll.setFadeScrollBars(false);
        // A new style replaces the skin's scroll style: a light grey rail and a dark grey knob,
        // each at least 5px wide, and setFadeScrollBars(false) keeps them always visible.
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        //здесь, с помощью drawable, мы добавляем нужные скины (для фона, ползунка и рельса).
        Image emptyScrollBg = new Image(skin, "dark_gray_rect");
        Image scrollBg = new Image(skin, "light_gray_rect");
        style.vScroll = scrollBg.getDrawable();
        style.vScroll.setMinWidth(5);
        style.vScrollKnob = emptyScrollBg.getDrawable();
        style.vScrollKnob.setMinWidth(5);

        scroll.setStyle(style);
        scrollTab.add(scroll).width(450).height(500);

        layout2.add(spacerTable).row();
        layout2.add(scrollTab);
        layout.add(layout2).padTop(150).row();
        layout.add(buildButtons()).padTop(40).padBottom(50);
        return layout;
    }

    /**
     * Confirm only clears the dialog's own children. The cancel-slot button empties the stored
     * string, saves and rebuilds, so the rebuilt screen shows the empty-list notice.
     */
    private Stack showClearConfirm() {
        InfoDialogBuilder dialogBuilder = new InfoDialogBuilder();
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Очистить список Избранного?");
        Stack dialogStack = dialogBuilder.buildDialog(skin, Assets.INSTANCE.dialogTitleText,
                stringBuilder, true, true);
        dialogBuilder.getConfirmButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();

                dialogStack.clear();
            }
        });
        dialogBuilder.getCancelButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                settings.favorLevelsNamesList = "";
                settings.save();
                reloadUi();
            }
        });
        return dialogStack;
    }

    /**
     * Looks the name up in five level-name arrays in a fixed order. The first array that contains
     * it gives the topic, and "---" is returned when none of them does.
     */
    private String getTopic(String levelName) {
        for (int i = 0; i < LevelNames.levelsRegulatedInters.length; i++) {
            if (levelName.equals(LevelNames.levelsRegulatedInters[i])) {
                return Assets.INSTANCE.regularTheme;
            }
        }
        for (int i = 0; i < LevelNames.levelsUnregEquiv.length; i++) {
            if (levelName.equals(LevelNames.levelsUnregEquiv[i])) {
                return Assets.INSTANCE.unregEquivTheme;
            }
        }
        for (int i = 0; i < LevelNames.levelsUnregUnequiv.length; i++) {
            if (levelName.equals(LevelNames.levelsUnregUnequiv[i])) {
                return Assets.INSTANCE.unregUnequivTheme;
            }
        }
        for (int i = 0; i < LevelNames.levelsPointsman.length; i++) {
            if (levelName.equals(LevelNames.levelsPointsman[i])) {
                return Assets.INSTANCE.pointsmanTheme;
            }
        }
        for (int i = 0; i < LevelNames.levelsStartMoving.length; i++) {
            if (levelName.equals(LevelNames.levelsStartMoving[i])) {
                return Assets.INSTANCE.startMovingTheme;
            }
        }
        return "---";
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(bgRed, bgGreen, bgBlue, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (timerEnabled) {
            // Counts down by frame time and restarts at reloadInterval each time it reaches zero,
            // so with a 5 s interval the UI is rebuilt about every 5 s.
            reloadTimer -= delta;
            if (reloadTimer <= 0) {
                reloadTimer = reloadInterval;
                // перезагрузка UI
                reloadUi();
            }
        }
        // setScreen only records the next screen in ScreenTransitionGame, so this stage still acts
        // and draws for the rest of this frame.
        if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE) || Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            game.setScreen(new MainMenuScreen(game));
        }
        stage.act(delta);
        stage.draw();
        stage.setDebugAll(false);
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera, so the 480x800 virtual area stays centred while the
        // extended viewport grows to fit the window.
        stage.getViewport().update(width, height, true);
    }

    /**
     * Builds an identity order sized from the stored string, not from the favorites field; for an
     * empty list an empty array is saved.
     */
    private void resetOrder() {
        GameSettings settings = this.settings;
        Array levelsList = settings.deserializeList(settings.favorLevelsNamesList);
        FloatArray levelsOrderIndexesList = new FloatArray();
        int levelsNum = levelsList.size;
        for (int i = 0; i < levelsNum; i++) {
            levelsOrderIndexesList.add(i);
        }
        saveLevels(levelsOrderIndexesList);
    }
    
    private void playClickSound() {
        SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
    }
    
    /**
     * Full rebuild: loads the atlas and skin, clears the stage, builds a new root and adds the
     * empty-list notice when needed. It runs on show and after every change to the list.
     */
    private void reloadUi() {
        // The previous load's skin is disposed, and its atlas with it.
        if (skin != null) skin.dispose();
        // UI из атласа
        this.atlas = new TextureAtlas(Gdx.files.internal("images_ui/crossroad-ui.pack.atlas"));
        for (Texture texture: atlas.getTextures()) {
            // Linear filtering on every atlas page keeps the UI smooth when the viewport scales
            // it.
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        this.skin = new Skin(Gdx.files.internal("images_ui/crossroad-ui.json"), atlas);

        // The old actors hold drawables from the skin disposed above, so they are removed before
        // anything is drawn again.
        stage.clear();

        root = new Stack();
        root.setFillParent(true); // растянуть на весь экран
        root.setSize(stage.getWidth(), stage.getHeight());

        // ===== HEADER =====
        root.add(buildHeader());
        root.add(buildLayout());
        // favorites is valid here only because buildLayout, through buildList, has just loaded it
        // from settings.
        if (favorites.size == 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("Список избранного пока пуст. Добавляйте в него дорожные ситуации в процессе обучения.");
            InfoDialogBuilder builder = new InfoDialogBuilder();
            Stack infoStack = builder.buildDialog(skin, Assets.INSTANCE.dialogTitleText,
                    sb, true, false);
            // Лейблы кнопок
            TextButton okButton = builder.getConfirmButton();
            okButton.setText(Assets.INSTANCE.okButtonText);
            okButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    playClickSound();

                    // With nothing to list, OK leaves for the main menu instead of just closing
                    // the notice.
                    game.setScreen(new MainMenuScreen(game));
                }
            });
            root.add(infoStack);

        }
        // Sizes the root to its children's preferred size before it is placed on the stage.
        root.pack();

        stage.addActor(root);
    }

    /**
     * Stores the order as JSON text under the favourites theme through setIndexList and saves at
     * once; the pretty-printed copy goes only to the log.
     */
    private void saveLevels(FloatArray levelsOrderIndexes) {
        Json json = new Json();
        Gdx.app.log(tag, "json.prettyPrint(levelsList) = " + json.prettyPrint(levelsOrderIndexes));
        settings.setIndexList(Assets.INSTANCE.favorTheme, json.toJson(levelsOrderIndexes, FloatArray.class));
        settings.save();
    }

    /**
     * Points settings at the start of the given theme and rebuilds its order from the stored list;
     * the final save writes the type and index.
     */
    private void selectLevel(String level) {
        selectedLevel = level;
        settings.levelType = level;
        settings.setIndex(0, level);
        resetOrder();
        settings.save();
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
        // ScreenTransitionGame calls this once a switch away from this screen completes, so the
        // stage and UI resources end here, and show must run again before the screen can be
        // reused.
        stage.dispose();
        skin.dispose();
        atlas.dispose();
    }

    @Override
    public void pause() {
    }

    /**
     * Overrides the base method, so becoming current or resuming the app runs AppSettings.onResume
     * and does not reload Assets.
     */
    @Override
    public void resume() {
        AppSettings.INSTANCE.onResume();
    }
}
