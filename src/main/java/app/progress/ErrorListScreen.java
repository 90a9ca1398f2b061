/*
 * Shows the saved error situations for one error key as a scrollable list and lets the player
 * replay them, delete one, or empty the list. Each entry and the preference data flow through
 * rebuildUi, which rebuilds the skin and the whole actor tree from GameSettings. That means any
 * change saved to prefs becomes visible only after another rebuild. Every replay path writes the
 * level type, the start index and an index order into prefs before opening LevelScreen. The
 * dialogs are extra layers added on top of contentStack. They are removed either by their own
 * buttons or by the next rebuild.
 */
package app.progress;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import core.AppSettings;
import app.assets.Assets;
import app.game.GameSettings;
import app.game.SoundPlayer;

/**
 * Lists the saved error situations of one theme (errorKey) and lets the player replay from a
 * chosen one, delete one, or clear the whole list.
 */
public class ErrorListScreen extends BaseScreen {
    /**
     * Tag passed to Gdx.app.log, set to the simple class name in the constructor.
     */
    private String logTag;
    private Stage stage;
    private Skin skin;
    private TextureAtlas atlas;
    private Stack contentStack;
    private String errorKey;
    /**
     * Filled by buildErrorList on each rebuild. The delete, start and ordering code all read this
     * same list, so it holds the entries currently shown.
     */
    private Array<String> errors;
    private String pendingTheme;
    private TextButton playButton;
    /**
     * Starts false. The periodic rebuild in render runs only while this is true.
     */
    private boolean reloading = false;
    private float reloadTimer = 0f;
    private String themeName; // строчка с названием темы
    /**
     * The three bg fields are the RGB clear colour for render, each divided by 255 to fit GL's
     * 0..1 range. For example, 251/255f is about 0.984.
     */
    private final float bgRed = 255 / 255f;
    private final float bgGreen = 251 / 255f;
    private final float bgBlue = 230 / 255f;
    private final float reloadInterval = 5f; // пересобирать UI каждые 5 секунд
    // prefs
    private GameSettings prefs = GameSettings.INSTANCE;

    /**
     * errorKey selects which saved list is shown, and themeName is looked up from it once here for
     * the labels and the clear dialog.
     */
    public ErrorListScreen(ScreenTransitionGame game, String errorKey) {
        super(game);
        this.logTag = ErrorListScreen.class.getSimpleName();
        this.errorKey = errorKey;
        this.themeName = prefs.getThemeKeyForErrorKey(errorKey);
    }

    /**
     * Builds the bottom row with two 150x70 buttons. Play replays the whole list from its first
     * entry. Clear opens a confirmation layer.
     */
    private Table buildButtonRow() {
        Table row = new Table();

        // 1) Кнопка запуска
        playButton = new TextButton(Assets.INSTANCE.playButtonText, skin, "play_btn");
        playButton.padLeft(20);
        playButton.padRight(20);
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                AppSettings.INSTANCE.showAd();
                // selectTheme must finish before LevelScreen is created, so that level type, index
                // 0 and the 0..n-1 order are already saved.
                selectTheme(errorKey);
                game.setScreen(new LevelScreen(game, 3));
            }
        });
        // 2) Кнопка "Очистить список ошибок"
        TextButton clearBtn = new TextButton("Очистить список", skin,"red_btn");
        clearBtn.getLabel().setWrap(true);
        clearBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                contentStack.add(buildClearDialog());
            }
        });
        row.add(playButton).width(150f).height(70f).padRight(20f);
        row.add(clearBtn).width(150f).height(70f);
        return row;
    }

    /**
     * Title bar of four Stack layers. Later children draw over earlier ones.
     */
    private Stack buildHeader() {
        Stack stack = new Stack();
        Table bg = new Table();
        bg.add(new Image(skin, "dark_gray_rect")).expandY().top()
                .width(stage.getWidth()).height(100f);


        Table center = new Table();
        center.add(new Label(Assets.INSTANCE.errorsTitleText, skin, "white_font22"))
                .expandY().top().height(100f);

        // Black copy of the title in a cell 5 taller, with 5 left padding. It sits below the white
        // copy, so the two render slightly offset from each other.
        Table labelTable = new Table();
        labelTable.add(new Label(Assets.INSTANCE.errorsTitleText, skin, "black_font22"))
                .expandY().top().padLeft(5f).height(105f);

        Table controls = new Table();
        ImageButton backBtn = new ImageButton(skin, "back_arrow_btn");
        Image backImg = backBtn.getImage();
        // The arrow image is re-added at a fixed 30x30 inside the 60x60 button instead of using
        // its natural size.
        backBtn.clearChildren();
        backBtn.add(backImg).width(30f).height(30f);
        backBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                game.setScreen(new ProgressScreen(game));
            }
        });
        controls.add(backBtn).width(60f).height(60f).expand().top().left().padTop(20f).padLeft(5f);

        // Слои по порядку:
        stack.add(bg);      //  нижний рект
        stack.add(labelTable); // лейбл
        stack.add(center);  //  белый лейбл
        stack.add(controls); //  контрол кнопка

        return stack; // нижний рект, чёрный лейбл, белый лейбл, контролы
    }

    /**
     * Reads the serialized names for errorKey, stores them in errors, and builds one card per
     * name. An empty or missing list yields an empty table.
     */
    private Table buildErrorList() {
        Table ret = new Table();

        String s = prefs.getErrorNames(errorKey);
        Gdx.	app.log(logTag, "themeFromPrefs " + s);

        errors = prefs.deserializeList(s);

        // шрифт без бордюра
        Label.LabelStyle blackStyle = new Label.LabelStyle();
        blackStyle.font = Assets.INSTANCE.fonts.textFont;
        blackStyle.fontColor = Color.BLACK;
        for (int ii = 0; ii < errors.size; ii++) {
            Table errorTable = new Table();
            // Each card gets a yellow background. The label spans the first row, and the Delete
            // and Run buttons sit right-aligned in a second row spanning two columns.
            errorTable.background(skin.getDrawable("very_light_yellow_rect"));

            final String errorNameStr = errors.get(ii);
            final Label textLbl = new Label("Дорожная ситуация " + errorNameStr + "\nТема: " + themeName, blackStyle);
            textLbl.setWrap(true);
            textLbl.getText().toString();
            // The actor name keeps the raw error name so the click handlers can find the entry
            // again without parsing the display text.
            textLbl.setName(errorNameStr);
            // Строка с дорожной ситуацией
            Table tn = new Table();
            TextButton deleteBtn = new TextButton("Удалить", skin, "red_btn");
            // Opens a confirmation dialog built by InfoDialogBuilder and adds it as a new top
            // layer of contentStack.
            deleteBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    InfoDialogBuilder b = new InfoDialogBuilder();
                    final Stack dialog = b.buildDialog(skin, Assets.INSTANCE.dialogTitleText,
                            new StringBuilder().append("Дорожная ситуация ")
                                    .append(errorNameStr)
                                    .append(" будет удалена из списка. Удалить?"), true, true);
                    // Найти выходы/кнопки и пристегнуть тап
                    TextButton yes = b.getConfirmButton();
                    // The confirm button gets the cancel text and only removes the dialog window.
                    // The deletion is wired to the builder's cancel button below.
                    yes.setText(Assets.INSTANCE.cancelButtonText);
                    yes.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            playClickSound();
                            b.getDialogWindow().remove();
                        }
                    });
                    TextButton cancel = b.getCancelButton();
                    cancel.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            // удалить запись
                            playClickSound();
                            SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                            // Removes the first name equal to this card's name, compared with
                            // equals (identity=false). It then saves the shortened list and
                            // rebuilds, which also discards this dialog.
                            errors.removeValue(textLbl.getName(), false);
                            // сохранить
                            prefs.setErrorNames(errors, errorKey); // сериализуем в строку
                            prefs.save();
                            // пересоздать UI
                            rebuildUi();
                        }
                    });
                    // добавить диалог
                    contentStack.add(dialog);
                }
            });
            errorTable.add(textLbl).width(430f).padLeft(5f).padRight(5f);
            errorTable.add(tn).expandX();
            errorTable.row();
            // === кнопка "Запустить"
            TextButton startBtn = new TextButton("Запустить", skin, "dark_green_btn_2");
            startBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    playClickSound();
                    // Finds this entry's position in errors. If names repeat, the last match wins.
                    // If none matches, idx stays 0. For example, with errors [a, b, c] and card b,
                    // idx becomes 1.
                    String textLblStr = textLbl.getName();


                    Gdx.app.log(logTag, "textLblStr = " + textLblStr);
                    int idx = 0;
                    for (int i = 0; i < errors.size; i++) {
                        if (errors.get(i).equals(textLblStr)) idx = i;
                    }

                    // перезаписать индекс
                    prefs.levelType = errorKey;
                    // Stores the chosen position as the current index for levelType, which was
                    // just set to errorKey.
                    prefs.setIndex(idx, prefs.levelType);


                    FloatArray orderError = new FloatArray();
                    // Выставить порядок порождения уровней из выбранной темы
                    // по порядку
                    for (int i = 0; i < errors.size; i++) {
                        orderError.add((float)i);
                        Gdx.app.log(logTag, "i = " + i);
                    }
                    saveOrder(orderError);
                    // сохранить
                    prefs.save();

                    AppSettings.INSTANCE.showAd();
                    game.setScreen(new LevelScreen(game, 3));

                }
            });
            Table startBtnTable = new Table();
            startBtnTable.add(deleteBtn).right().width(100f).height(40f).padRight(5f);
            startBtnTable.add(startBtn).right().width(100f).height(40f);
            errorTable.add(startBtnTable).colspan(2).right().padBottom(10f).padTop(5f);
            // добавить таблицу ошибки в таблицу списков ошибок
            ret.add(errorTable).width(440f).padBottom(5f).row();
        }
        return ret;
    }

    // Формируется список списков с ошибками пользователя
    private Table buildLayout() {
        Table ret = new Table();
        // рамка
        Table tp = new Table();
        tp.setBackground(skin.getDrawable("yellow_gray_rect"));
        // пустая шапка
        Table hdr = new Table();

        Table inner = new Table();

        // scrollpane со списком ошибок
        Table list = buildErrorList();


        // стили скроллбара
        ScrollPane.ScrollPaneStyle sbs = new ScrollPane.ScrollPaneStyle();
        final ScrollPane sp = new ScrollPane(list);
        // Scroll bars stay visible instead of fading out when idle.
        sp.setFadeScrollBars(false);

        Image grayBar = new Image(skin, "dark_gray_rect");
        Image lightHandle = new Image(skin, "light_gray_rect");
        // The track uses the light grey drawable and the knob the dark grey one. Both get a
        // minimum width of 5 so the bar is at least 5 units wide.
        Drawable verticalBar   = lightHandle.getDrawable();
        Drawable verticalKnob= grayBar.getDrawable();
        verticalBar.setMinWidth(5);
        verticalKnob.setMinWidth(5);
        sbs.vScroll = verticalBar;
        sbs.vScrollKnob = verticalKnob;
        sp.setStyle(sbs);

        tp.add(hdr).row();
        inner.add(sp).width(450f).height(500f);
        tp.add(inner);      // таблица списков ошибок

        ret.add(tp).padTop(150f).row();
        ret.add(buildButtonRow()).padTop(40f).padBottom(50f);

        return ret;
    }

    /**
     * Builds the clear-all confirmation. The confirm button only empties the dialog Stack. The
     * cancel button saves an empty list for errorKey and rebuilds, which then shows the empty-list
     * notice.
     */
    private Stack  buildClearDialog() {
        final InfoDialogBuilder b = new InfoDialogBuilder();
        StringBuilder sb = new StringBuilder();
        sb.append("Очистить список ошибок по теме \"")
                .append(themeName)
                .append("\"?");
        final Stack dialog = b.buildDialog(skin, Assets.INSTANCE.dialogTitleText,
                sb, true, true);
        // Найти выходы/кнопки и пристегнуть тап
        TextButton yes = b.getConfirmButton();
        yes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                // clear() removes the dialog's children. The emptied Stack stays in contentStack
                // until the next rebuild.
                dialog.clear(); // просто убираем
            }
        });

        TextButton cancel = b.getCancelButton();
        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                prefs.setErrorNames(new Array<>(), errorKey); // сериализуем в строку
                prefs.save();
                // пересоздать UI
                rebuildUi();
            }
        });

        return dialog;
    }

    /**
     * Saves the identity order 0..n-1 as the index list. Here n is the size of errors after it has
     * been turned into a string with toString and parsed back with prefs.deserializeList.
     */
    private void saveAllIndices() {
        // контейнер всех индексов
        FloatArray allIdxs = new FloatArray();

        String str = errors.toString();
        Array<String> lst2 = prefs.deserializeList(str);
        // индексы по порядку
        for (int ii=0; ii<lst2.size; ii++) {
            allIdxs.add(ii);
        }
        saveOrder(allIdxs);
    }

    private void playClickSound() {
        SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
    }

    /**
     * Rebuilds every actor from the current prefs. It is called from show, after a delete or a
     * clear, and on the reload timer.
     */
    private void rebuildUi() {
        // Atlas and skin are created again on every rebuild; the previous skin, with its atlas,
        // is disposed first.
        if (skin != null) skin.dispose();
        // The atlas texture is loaded and filtered with linear min/mag so scaled UI images are
        // smoothed.
        atlas = new TextureAtlas(Gdx.files.internal("images_ui/crossroad-ui.pack.atlas"));
        for (com.badlogic.gdx.graphics.Texture t : atlas.getTextures()) {
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        skin = new Skin(Gdx.files.internal("images_ui/crossroad-ui.json"), atlas);

        // удалить только актёров, каркас оставить
        stage.clear();

        // создаём один основной Stack для слоёв
        contentStack = new Stack();
        contentStack.setFillParent(true);
        // Sized to the stage so the header's stage-width background and the centred layout line up
        // with the viewport.
        contentStack.setSize(stage.getWidth(), stage.getHeight());

        // слой 1: шапка
        Stack headerStack = buildHeader();
        contentStack.add(headerStack);

        // слой 2: основной лэйаут (bubble + scroll + кнопки)
        Table layout = buildLayout();
        contentStack.add(layout);

        // With no saved errors, a notice layer is added on top. Its only button leads back to
        // ProgressScreen.
        if(errors.size==0) {
            StringBuilder sb = new StringBuilder();
            sb.append("Список ошибок пока пуст." +
                    " В случае неправильного ответа дорожная ситуация попадeт в этот список.");
            InfoDialogBuilder b = new InfoDialogBuilder();
            Stack err = b.buildDialog(skin, Assets.INSTANCE.dialogTitleText, sb, true, false);
            TextButton ok = b.getConfirmButton();
            ok.setText(Assets.INSTANCE.okButtonText);
            ok.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    playClickSound();
                    game.setScreen(new ProgressScreen(game));
                }
            });
            // добавить диалог
            contentStack.add(err);
        }

        // The filled root Stack goes onto the stage last, after all layers exist.
        contentStack.pack();
        stage.addActor(contentStack);
    }

    /**
     * Writes the order as a JSON float array under errorKey via setIndexList, then saves prefs.
     */
    private void saveOrder(FloatArray order) {
        // 1) полноценный Json-объект
        Json json = new Json();
        // 2) сериализация в строку
        String jsonStr = json.toJson(order, FloatArray.class);
        prefs.setIndexList(errorKey, jsonStr);
        prefs.save();
    }

    /**
     * Resets progress for the theme to index 0 and saves the identity order before the level
     * starts. pendingTheme is only assigned here.
     */
    private void selectTheme(String themeKey) {
        pendingTheme = themeKey;
        // Запоминаем тему и сбрасываем прогресс
        prefs.levelType = themeKey;
        prefs.setIndex(0, themeKey);
        saveAllIndices();
        prefs.save();
    }

    @Override
    public InputProcessor getInputProcessor() {
        return stage;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Frees the stage, skin and atlas created in show and rebuildUi, so show must run again before
     * this screen can render.
     */
    @Override
    public void hide() {
        stage.dispose();
        skin.dispose();
        atlas.dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(bgRed, bgGreen, bgBlue, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // пересборка (раз в 5 сек пересобираем UI)
        if (reloading) {
            reloadTimer -= delta;
            // While reloading, the timer counts down by delta. Once it reaches zero it resets to 5
            // seconds and the UI is rebuilt. For example, with 0.016 s frames, that happens about
            // every 313 frames.
            if (reloadTimer <= 0f) {
                reloadTimer = reloadInterval;
                rebuildUi();
            }
        }

        // назад
        if (Gdx.input.isKeyJustPressed(Keys.ESCAPE) || Gdx.input.isKeyJustPressed(Keys.BACK)) {
            game.setScreen(new ProgressScreen(game));
        }

        stage.act(delta);
        stage.draw();
        stage.setDebugAll(false);
    }

    @Override
    public void resize(int width, int height) {
        // The true argument re-centres the camera on the 480x800 virtual area after each resize.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {
        AppSettings.INSTANCE.onResume();
    }

    @Override
    public void show() {
        // An ExtendViewport keeps at least a 480x800 world and extends one axis to fit the screen
        // without stretching.
        stage = new Stage(new ExtendViewport(480, 800));
        rebuildUi();
        // Catching BACK stops Android from handling the key itself, so render can react to it
        // instead.
        Gdx.input.setCatchKey(Keys.BACK, true);
    }
}
