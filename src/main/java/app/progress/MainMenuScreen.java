/*
 * Builds and runs the app's main menu in libGDX scene2d: a header, a scrolling list of theme
 * buttons with a play button, and a row of info buttons, all layered in one Stack root on a Stage.
 * The constructor loads GameSettings and normalizes the stored theme. When that theme's index is
 * zero it also saves a fresh shuffled level order, and selecting a theme repeats that step and
 * saves the choice. show creates the stage and calls loadUi, and hide disposes the stage, skin and
 * atlas, so the two pair up. Dialogs are Stacks added on top of the root, and the ConsentHandler
 * and AdsHandler methods rebuild parts of the layout when their callbacks arrive.
 */
package app.progress;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import app.assets.Assets;
import app.assets.LevelNames;
import app.game.GameSettings;
import app.game.SoundPlayer;
import core.AppSettings;
import app.platform.PrivacyTexts;
import app.transitions.SlideTransition;

public class MainMenuScreen extends BaseScreen implements ConsentHandler, AdsHandler {

    /**
     * Both point at the most recently constructed menu, set in the constructor, so code that holds
     * only these static fields can deliver consent and ads callbacks to it.
     */
    public static ConsentHandler consentHandler;
    public static AdsHandler adsHandler;

    /**
     * Background clear color used by render, about (1.0, 0.984, 0.902): 251 / 255 is roughly 0.984
     * and 230 / 255 roughly 0.902.
     */
    private final float clearRed = 1f;
    private final float clearGreen = 251 / 255f;
    private final float clearBlue = 230 / 255f;

    private Stage stage;
    private Skin skin;
    private TextureAtlas atlas;
    /**
     * Root of everything on the stage. loadUi and showMainMenu replace it, and dialogs are added
     * as extra Stack children so they draw over the earlier layers.
     */
    private Stack root;
    /**
     * Kept as a field so onConsentUpdated can remove this bottom row and put a rebuilt one in its
     * place.
     */
    private Table buttonsTable;
    private boolean ready = true;

    /**
     * Seconds between rebuilds while timerRunning is true. render subtracts each frame's delta
     * from countdown, reloads the UI when it reaches zero, then restarts at this value.
     */
    private final float countdownStart = 5.f;
    private float countdown;
    private boolean timerRunning = false;

    private GameSettings prefs;
    /**
     * Name of the selected theme, matching the theme strings in Assets. It is also the label text
     * of the matching theme button.
     */
    private String theme;
    /**
     * Index read from prefs for the current theme. Zero makes initOrder create and save a new
     * shuffled order.
     */
    private int themeIndex;
    private TextButton lastThemeButton;

    /**
     * Resolves to MainMenuScreen_debug.
     */
    private String logTag = MainMenuScreen.class.getSimpleName() + "_debug";
    private long startTime;
    /**
     * Set from onConsentUpdated. While it is true, render adds a consent dialog, and building that
     * dialog sets it back to false, so each request adds a single dialog.
     */
    private boolean consentGiven = false;

    /**
     * Registers this instance as both static handlers first, then loads settings. theme and
     * themeIndex must be set before initOrder because it reads both.
     */
    public MainMenuScreen(ScreenTransitionGame game) {
        super(game);

        consentHandler = this;
        adsHandler = this;

        AppSettings.INSTANCE.onMenuCreated();
        prefs = GameSettings.INSTANCE;
        // load must run before any field of prefs is read below.
        prefs.load();
        // Init theme
        theme = prefs.levelType;
        themeIndex = prefs.getIndex(theme);
        // Favorites and the legacy theme are not kept as the starting theme. They are swapped for
        // the all-levels theme, the index is read again and the change is saved, so the next
        // launch also starts there.
        if (theme.equals(Assets.INSTANCE.favorTheme) || theme.equals(Assets.INSTANCE.themeLegacy)) {
            theme = Assets.INSTANCE.allLevelsTheme;
            prefs.levelType = theme;
            themeIndex = prefs.getIndex(theme);
            prefs.save();
        }

        initOrder();
        startTime = prefs.startTime;
    }

    /**
     * Stores the order as JSON under the current theme and clears wrongAnswerList, so recorded
     * wrong answers are dropped whenever a new order is written. For example, a shuffled order of
     * four levels is saved as the JSON of a FloatArray holding 0, 1, 2 and 3 in a permuted order.
     */
    private void saveOrder(FloatArray order) {
        prefs.setIndexList(theme, new Json().toJson(order, FloatArray.class));
        prefs.wrongAnswerList = "";
        prefs.save();
    }

    /**
     * The stored index becomes both themeIndex and prefs.currentLevel, so play resumes from that
     * theme's saved position. initOrder runs after theme and themeIndex are updated because it
     * reads them, and the final save persists levelType and currentLevel.
     */
    private void selectTheme(final String aTheme) {
        theme = aTheme;
        themeIndex = prefs.getIndex(theme);
        prefs.currentLevel = themeIndex;
        prefs.levelType = theme;
        initOrder();
        prefs.save();
    }

    /**
     * Builds the consent dialog with InfoDialogBuilder and repurposes its two buttons. Each one
     * sets gdprConsentObtained, saves, calls applyConsent and removes the dialog window. Resetting
     * consentGiven first stops render from adding a second dialog on the next frame. The caller
     * adds the returned Stack to root.
     */
    private Stack buildConsentDialog() {
        consentGiven = false;
        final InfoDialogBuilder builder = new InfoDialogBuilder();
        final Stack root = builder.buildDialog(skin, Assets.INSTANCE.consentTitle,
                new com.badlogic.gdx.utils.StringBuilder(Assets.INSTANCE.consentMessage),
                true, true);
        // Overriding confirm button behavior
        final TextButton confirmBtn = builder.getConfirmButton();
        confirmBtn.getLabel().setText(Assets.INSTANCE.consentAccept);
        confirmBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Accept stores 1 and decline stores 2, and the value is saved before applyConsent
                // runs. buildButtonsTable shows the consent button for any value other than -1.
                prefs.gdprConsentObtained = 1;
                prefs.save();
                AppSettings.INSTANCE.applyConsent();
                builder.getDialogWindow().remove();
            }
        });
        // Overriding cancel button behavior
        final TextButton cancelBtn = builder.getCancelButton();
        cancelBtn.getLabel().setText(Assets.INSTANCE.consentDecline);
        // Decline path: the same steps as accept, but it stores 2.
        cancelBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                prefs.gdprConsentObtained = 2;
                prefs.save();
                AppSettings.INSTANCE.applyConsent();
                builder.getDialogWindow().remove();
            }
        });
        return root;
    }

    /**
     * Builds a bottom row of up to three 140-wide buttons. Each sits in its own Table that pushes
     * it to the bottom with 5 px padding. The ads button appears only off WebGL while ads are not
     * disabled, the middle button appears on every platform, and the privacy button appears only
     * off WebGL.
     */
    private Table buildButtonsTable() {
        final Table buttonsWrapper = new Table();
        if (Gdx.app.getType() != ApplicationType.WebGL) {
            if (!prefs.adsDisabled) {
                final TextButton adBtn = new TextButton("Отключить\nрекламу", skin, "info_btn");
                adBtn.getLabel().setFontScale(.7f);
                adBtn.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        playClickSound();
                        // The button is not hidden here. It disappears only when the row is
                        // rebuilt after prefs.adsDisabled has become true.
                        AppSettings.INSTANCE.purchaseAdsRemoval();
                    }
                });
                Table adBtnWrapper = new Table();
                adBtnWrapper.add(adBtn).width(140.f).expandY().bottom().padBottom(5.f);
                buttonsWrapper.add(adBtnWrapper).expand().bottom();
            }
        }
        final TextButton consentBtn;
        ClickListener cl;
        // -1 is the only value that switches the middle button. Any other stored consent state
        // shows the consent button, which reopens the consent dialog, and -1 shows the practice
        // app button instead.
        if (prefs.gdprConsentObtained != -1) {
            consentBtn = new TextButton(Assets.INSTANCE.consentTitle, skin, "info_btn");
            cl = new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    playClickSound();
                    root.add(buildConsentDialog());
                }
            };
        } else {
            consentBtn = new TextButton("Экзамен\nПлощадка", skin, "info_btn");
            cl = new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    playClickSound();
                    showExamDialog();
                }
            };
        }
        consentBtn.addListener(cl);
        consentBtn.getLabel().setFontScale(.7f);
        Table consentBtnWrapper = new Table();
        consentBtnWrapper.add(consentBtn).width(140.f).expandY().bottom().padBottom(5.f);
        buttonsWrapper.add(consentBtnWrapper).expand().bottom();
        // Created on every platform, but its wrapper is added only off WebGL, so on WebGL the row
        // has no privacy button.
        final TextButton updateBtn = new
                TextButton("Политика\nконфиденциальности", skin, "info_btn");
        updateBtn.getLabel().setFontScale(.7f);
        updateBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                showPrivacyDialog();
            }
        });
        if (Gdx.app.getType() != ApplicationType.WebGL) {
            Table updateBtnWrapper = new Table();
            updateBtnWrapper.add(updateBtn).width(140.f).expand().bottom().padBottom(5.f);
            buttonsWrapper.add(updateBtnWrapper).expand().bottom();
        }
        return buttonsWrapper;
    }

    /**
     * Layers three tables in one Stack: a blue bar as wide as the stage and 100 tall, then a black
     * copy of the title, then a white copy. The Stack draws children in the order added, so the
     * white title sits on top. The black copy's 5 px left padding and 105 row height shift it
     * slightly from the white one. stage.getWidth() requires the stage, so the header can only be
     * built after show.
     */
    private Stack buildHeader() {
        Stack header = new Stack();
        Table headerBg = new Table();
        headerBg.add(new Image(skin, "blue_rect")).
                expandY().top().width(stage.getWidth()).height(100);
        Table headerTextTable = new Table();
        Label header_text_blue = new Label(Assets.INSTANCE.appTitle, skin, "white_font22");
        headerTextTable.add(header_text_blue).expandY().top().height(100.f);
        Table headerBgBar = new Table();
        Label header_text = new Label(Assets.INSTANCE.appTitle, skin, "black_font22");
        headerBgBar.add(header_text).expandY().top().padLeft(5.f).height(105);
        header.add(headerBg);
        header.add(headerBgBar);
        header.add(headerTextTable);
        return header;
    }

    /**
     * If the current theme is one that needsPurchase reports true for, it is first switched to all
     * levels and saved through selectTheme, so the level screen does not start on such a theme
     * from here. The click then plays a sound, asks AppSettings to show an ad, reports the level
     * start and slides to a LevelScreen with argument 0.
     */
    private Table buildPlayButton() {
        Table padTbl = new Table();
        final TextButton playBtn = new TextButton(Assets.INSTANCE.playButtonText, skin, "play_btn");
        playBtn.padLeft(20f);
        playBtn.padRight(20f);
        playBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (needsPurchase(theme)) {
                    selectTheme(Assets.INSTANCE.allLevelsTheme);
                }
                playClickSound();
                final SlideTransition easeFade = SlideTransition.create(
                        .9f, 1, false, Interpolation.exp10Out);
                AppSettings.INSTANCE.showAd();
                AppSettings.INSTANCE.onStartLevel();
                game.setScreenWithTransition(new LevelScreen(game, 0), easeFade);
            }
        });
        padTbl.add(playBtn).width(150).height(70);
        return padTbl;
    }

    /**
     * Builds the alternate layout used by showMainMenu, starting 330 px from the top. It holds a
     * play button, and off WebGL with ads enabled also ads and privacy-options buttons. Below them
     * come the theme list and, off WebGL, the practice app button. Unlike buildPlayButton, its
     * play handler switches theme only when theme is empty, and it does not call onStartLevel.
     */
    private Table buildMainMenu() {
        Table btns = new Table();
        btns.top().padTop(330);

        // Play button
        Button playBtn = new Button(skin, "play");
        playBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (theme.equals("")) {
                    selectTheme(Assets.INSTANCE.allLevelsTheme);
                }
                playClickSound();
                final SlideTransition easeFade = SlideTransition.create(
                        .9f, 1, false, Interpolation.exp10Out);
                AppSettings.INSTANCE.showAd();
                game.setScreenWithTransition(new LevelScreen(game, 0), easeFade);
            }
        });
        btns.add(playBtn).padBottom(20);

        // Ads-free button
        if (Gdx.app.getType() != ApplicationType.WebGL && !prefs.adsDisabled) {
            Button adsFreeBtn = new Button(skin, "disable_ads");
            adsFreeBtn.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    playClickSound();
                    AppSettings.INSTANCE.purchaseAdsRemoval();
                }
            });
            btns.add(adsFreeBtn).padBottom(20).row();
            Table consentBtnTable = new Table();
            Button consentBtn = new Button(skin, "attention_btn");
            consentBtn.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.app.log(logTag, "Purchase update");
                    playClickSound();
                    AppSettings.INSTANCE.updatePurchases();
                }
            });
            Button updateBtn = new Button(skin, "privacy");
            updateBtn.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    playClickSound();
                    AppSettings.INSTANCE.showPrivacyOptions();
                }
            });
            if (Gdx.app.getType() != ApplicationType.WebGL) {
                btns.add(updateBtn).bottom().padBottom(20).row();
            }
        }
        // Ends the current row so the theme list spans the two columns below it.
        btns.row();
        Table themePanel = buildThemeButtons();
        btns.add(themePanel).colspan(2);
        if (Gdx.app.getType() != ApplicationType.WebGL) {
            btns.row();
            Button surveyBtn = new Button(skin, "practice_btn");
            surveyBtn.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    playClickSound();
                    AppSettings.INSTANCE.openPracticeApp();
                }
            });
            btns.add(surveyBtn).padTop(10).center();
        }
        return btns;
    }

    /**
     * Shows a modal window offering the practice app, with an image, wrapped text and two buttons.
     * It is wrapped in its own full-screen Stack added to this.root, so it draws over the whole
     * menu, and the buttons remove only the window. confirmButton carries the cancel label and
     * just closes. cancelButton carries the platform-specific action label and opens the practice
     * app before closing.
     */
    private void showExamDialog() {
        Table dialog = new Table();
        final Stack root = new Stack();
        root.setSize(480f, 800f);
        root.setFillParent(true);

        Label.LabelStyle labelNoScaleStyle = new Label.LabelStyle();
        labelNoScaleStyle.font = Assets.INSTANCE.fonts.textFont;
        labelNoScaleStyle.fontColor = Color.BLACK;

        // Create Dialog
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = Assets.INSTANCE.fonts.titleFont;
        windowStyle.titleFontColor = Color.BLACK;
        windowStyle.background = skin.getDrawable("dark_white_rect_up");

        final Window dialogWindow = new Window("", windowStyle);
        dialogWindow.setModal(true);
        Table titleTable = dialogWindow.getTitleTable();
        titleTable.clear();
        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = Assets.INSTANCE.fonts.titleFont;
        titleStyle.fontColor = Color.BLACK;
        titleStyle.background = skin.getDrawable("blue_rect_up");
        Label titleLabel = new Label("Экзамен Площадка.Тренажёр", titleStyle);
        titleLabel.setAlignment(Align.center);
        titleTable.add(titleLabel).width(350).height(40f);

        // Create Text and Image Elements and Add to Table
        Table textTable = new Table();

        Image image = new Image(skin.getDrawable("practice_img"));
        String msg;
        String btnMsg;
        // WebGL builds get one message and action label and other platforms get another, and the
        // two always change together.
        if (Gdx.app.getType() == ApplicationType.WebGL) {
            msg = "На Яндекс.Играх размещено приложение \"Экзамен Площадка." +
                    " Тренажер\", которое помогает " +
                    "закрепить порядок выполнения упражнений этой части экзамена. Перейти на Яндекс.Игры?";
            btnMsg = "Перейти";
        } else {
            msg = "На Google Play размещено приложение \"Экзамен Площадка." +
                    " Тренажер\", которое помогает " +
                    "закрепить порядок выполнения упражнений этой части экзамена. Скачать из Google Play?";
            btnMsg = "Скачать";
        }
        Label textLabel = new Label(msg, labelNoScaleStyle);
        textLabel.setWrap(true);
        textLabel.setAlignment(Align.center);
        textTable.add(image).padBottom(10f).row();
        textTable.add(textLabel).width(380f);
        dialogWindow.add(textTable).width(400f).row();
        // Create Buttons
        Table buttonsTable = new Table();

        final TextButton confirmButton = new TextButton("Отмена", skin, "dark_green_btn");
        confirmButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                dialogWindow.remove();
            }
        });

        final TextButton cancelButton = new TextButton(btnMsg, skin, "dark_green_btn");
        cancelButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AppSettings.INSTANCE.openPracticeApp();
                dialogWindow.remove();
            }
        });

        // Add Buttons to Table
        buttonsTable.add(confirmButton).width(100f).padTop(40f).padRight(30f);
        buttonsTable.add(cancelButton).width(100f).padTop(40f);
        dialogWindow.add(buttonsTable);
        dialog.add(dialogWindow).width(420f).height(400f).row();
        root.addActor(dialog);
        // pack sizes the Stack to its content before it joins root.
        root.pack();
        this.root.add(root);
    }

    /**
     * Shows a modal privacy window whose intro and outro texts are chosen by platform from
     * PrivacyTexts. Between them, clickable blue link labels open external privacy pages through
     * Gdx.net.openURI. Everything sits in a scroll pane, with one button that removes the window.
     * The second link row is added only off WebGL.
     */
    private void showPrivacyDialog() {
        Table dialog = new Table();
        final Stack root = new Stack();
        root.setSize(480f, 800f);
        root.setFillParent(true);

        Label.LabelStyle labelNoScaleStyle = new Label.LabelStyle();
        labelNoScaleStyle.font = Assets.INSTANCE.fonts.textFont;
        labelNoScaleStyle.fontColor = Color.BLACK;

        // Create Dialog
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = Assets.INSTANCE.fonts.titleFont;
        windowStyle.titleFontColor = Color.BLACK;
        windowStyle.background = skin.getDrawable("dark_white_rect_up");

        final Window dialogWindow = new Window("", windowStyle);
        dialogWindow.setModal(true);
        Table titleTable = dialogWindow.getTitleTable();
        titleTable.clear();
        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = Assets.INSTANCE.fonts.titleFont;
        titleStyle.fontColor = Color.BLACK;
        titleStyle.background = skin.getDrawable("dark_green_rect_up");
        Label titleLabel = new Label("Политика конфиденциальности", titleStyle);
        titleLabel.setAlignment(Align.center);
        titleTable.add(titleLabel).width(380).height(40f).padBottom(40f);

        // Create Text and Image Elements and Add to Table
        Table textTable = new Table();
        String firstPart;
        String thirdPart;
        // Only element 0 of each PrivacyTexts array is read, so each array needs at least one
        // entry.
        if (Gdx.app.getType() == ApplicationType.WebGL) {
            firstPart = PrivacyTexts.webIntro[0];
            thirdPart = PrivacyTexts.webOutro[0];
        } else {
            firstPart = PrivacyTexts.appIntro[0];
            thirdPart = PrivacyTexts.appOutro[0];
        }
        Label textLabel1 = new Label(firstPart, labelNoScaleStyle);
        textLabel1.setWrap(true);

        Label.LabelStyle linkStyle = new Label.LabelStyle();
        linkStyle.font = Assets.INSTANCE.fonts.textFont;
        linkStyle.fontColor = Color.BLUE;

        Label link1 = new Label("- Yandex;", linkStyle);
        link1.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.net.openURI("https://yandex.ru/legal/confidential/?lang=ru");

            }
        });

        Label link2 = new Label("- Google Play Services;", linkStyle);
        link2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.net.openURI("https://www.google.com/policies/privacy/");
            }
        });

        Label textLabel2 = new Label(thirdPart, labelNoScaleStyle);
        textLabel2.setWrap(true);

        textTable.add(textLabel1).width(380f).row();
        textTable.add(link1).width(380f).padTop(10f).row();
        if (Gdx.app.getType() != ApplicationType.WebGL) {
            textTable.add(link2).width(380f).padTop(10f).row();
        }
        textTable.add(textLabel2).padTop(10f).width(380f);

        // The scroll pane gets its own style, with 5 px minimum widths for the vertical track and
        // knob. Fading is off, so the bar stays visible on long texts.
        ScrollPane scrollPane = new ScrollPane(textTable);
        scrollPane.setFadeScrollBars(false);
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        Image hScrollKnob = new Image(skin, "dark_gray_rect");
        Image vScrollKnob = new Image(skin, "light_gray_rect");
        scrollPaneStyle.vScroll = vScrollKnob.getDrawable();
        scrollPaneStyle.vScroll.setMinWidth(5);
        scrollPaneStyle.vScrollKnob = hScrollKnob.getDrawable();
        scrollPaneStyle.vScrollKnob.setMinWidth(5);
        scrollPane.setStyle(scrollPaneStyle);
        dialogWindow.add(scrollPane).width(450f).row();

        // Create Buttons
        Table buttonsTable = new Table();

        final TextButton confirmButton = new TextButton("Понятно", skin, "dark_green_btn");
        confirmButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                dialogWindow.remove();
            }
        });

        // Add Buttons to Table
        buttonsTable.add(confirmButton).width(100f).padTop(40f);
        dialogWindow.add(buttonsTable);
        // The 700-tall window fits inside the 800-tall minimum world height set in show.
        dialog.add(dialogWindow).width(460f).height(700f).row();
        root.addActor(dialog);
        root.pack();
        this.root.add(root);
    }

    /**
     * The favorites and progress buttons open other screens directly. The six theme buttons, each
     * labelled with its theme name, call selectTheme with that name. The six share a ButtonGroup,
     * so checking one unchecks the others, and the first two buttons stay outside the group and
     * are not selection toggles.
     */
    private Table buildThemeButtons() {
        Table btnPanel = new Table();
        TextButton materialsBtn = new TextButton(Assets.INSTANCE.favorTheme, skin, "light_green_btn");
        materialsBtn.getLabel().setAlignment(Align.left);
        materialsBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                // Uses setScreen without a transition, unlike the play buttons.
                game.setScreen(new FavoritesScreen(game));
            }
        });
        btnPanel.add(materialsBtn).width(430).colspan(2).left().padBottom(8f).row();
        TextButton progressBtn = new TextButton(Assets.INSTANCE.progressTitle, skin, "light_green_btn");
        progressBtn.getLabel().setAlignment(Align.left);
        progressBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                game.setScreen(new ProgressScreen(game));
            }
        });
        btnPanel.add(progressBtn).width(430).colspan(2).left().padBottom(8f).row();
        TextButton themeOriginalBtn = new TextButton(Assets.INSTANCE.allLevelsTheme, skin, "theme_btn");
        themeOriginalBtn.getLabel().setAlignment(Align.left);
        themeOriginalBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                selectTheme(Assets.INSTANCE.allLevelsTheme);
            }
        });
        btnPanel.add(themeOriginalBtn).width(430).colspan(2).left().padBottom(8f).row();

        TextButton themeSuburbsBtn = new TextButton(Assets.INSTANCE.regularTheme, skin, "theme_btn");
        themeSuburbsBtn.getLabel().setAlignment(Align.left);
        themeSuburbsBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                selectTheme(Assets.INSTANCE.regularTheme);
            }
        });
        btnPanel.add(themeSuburbsBtn).width(430).left().padBottom(8f).row();
        TextButton themeCommercialBtn = new TextButton(Assets.INSTANCE.unregEquivTheme, skin, "theme_btn");
        themeCommercialBtn.getLabel().setAlignment(Align.left);
        themeCommercialBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                selectTheme(Assets.INSTANCE.unregEquivTheme);
            }
        });
        btnPanel.add(themeCommercialBtn).width(430).padBottom(8f).left().row();
        TextButton themeStationBtn = new TextButton(Assets.INSTANCE.unregUnequivTheme, skin, "theme_btn");
        themeStationBtn.getLabel().setAlignment(Align.left);
        themeStationBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                selectTheme(Assets.INSTANCE.unregUnequivTheme);
            }
        });
        btnPanel.add(themeStationBtn).width(430).padBottom(8f).left().row();
        TextButton themeParkBtn = new TextButton(Assets.INSTANCE.pointsmanTheme, skin, "theme_btn");
        themeParkBtn.getLabel().setAlignment(Align.left);
        themeParkBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                selectTheme(Assets.INSTANCE.pointsmanTheme);
            }
        });
        btnPanel.add(themeParkBtn).width(430).padBottom(8f).left().row();
        lastThemeButton = new TextButton(Assets.INSTANCE.startMovingTheme, skin, "theme_btn");
        lastThemeButton.getLabel().setAlignment(Align.left);
        lastThemeButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                playClickSound();
                selectTheme(Assets.INSTANCE.startMovingTheme);
            }
        });
        btnPanel.add(lastThemeButton).width(430).padBottom(8f).left();
        ButtonGroup themesGroup = new ButtonGroup();
        themesGroup.add(themeOriginalBtn, themeSuburbsBtn, themeCommercialBtn,
                themeStationBtn, themeParkBtn, lastThemeButton);
        // ButtonGroup.setChecked matches by label text, so a theme with no matching button, such
        // as favorites, marks none of the six through this call.
        themesGroup.setChecked(theme);
        return btnPanel;
    }

    /**
     * Places a labelled, scrolling copy of the theme buttons on a background with the play button
     * below it. The 150 top padding keeps the panel under the 100-tall header that shares the root
     * Stack.
     */
    private Table buildThemePanel() {
        Table root = new Table();
        Table backgroundPanel = new Table();
        backgroundPanel.setBackground(skin.getDrawable("yellow_gray_rect"));
        Table labelPnl = new Table();
        Label selectThemeLabel = new Label("Темы:", skin, "black_font22");
        labelPnl.add(selectThemeLabel).padTop(10f).padBottom(10f);
        Table btnPnl = new Table();
        Table themePnl = buildThemeButtons();
        ScrollPane scrollPane = new ScrollPane(themePnl);
        scrollPane.setFadeScrollBars(false);
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        Image hScrollKnob = new Image(skin, "dark_gray_rect");
        Image vScrollKnob = new Image(skin, "light_gray_rect");
        scrollPaneStyle.vScroll = vScrollKnob.getDrawable();
        scrollPaneStyle.vScroll.setMinWidth(5);
        scrollPaneStyle.vScrollKnob = hScrollKnob.getDrawable();
        scrollPaneStyle.vScrollKnob.setMinWidth(5);
        scrollPane.setStyle(scrollPaneStyle);
        btnPnl.add(scrollPane).width(450).expandY();
        backgroundPanel.add(labelPnl).width(450).row();
        backgroundPanel.add(btnPnl).expandY();
        root.add(backgroundPanel).top().padTop(150).row();
        Table padTbl = buildPlayButton();
        root.add(padTbl).top().padTop(50).padBottom(100);
        return root;
    }

    /**
     * Writes a new order only when themeIndex is 0. It picks the level count for the theme, fills
     * 0 to count - 1, shuffles and saves. levelsAll is the default, so any theme not listed,
     * including all levels, uses its length. Example: with five levels the list starts as 0, 1, 2,
     * 3, 4 and might be saved as 3, 0, 4, 1, 2. A count of zero saves an empty order.
     */
    private void initOrder() {
        if (themeIndex == 0) {
            // Shuffled level order for the current theme
            int levelsCount = LevelNames.levelsAll.length;
            if (theme.equals(Assets.INSTANCE.regularTheme)) {
                levelsCount = LevelNames.levelsRegulatedInters.length;
            } else if (theme.equals(Assets.INSTANCE.unregEquivTheme)) {
                levelsCount = LevelNames.levelsUnregEquiv.length;
            } else if (theme.equals(Assets.INSTANCE.unregUnequivTheme)) {
                levelsCount = LevelNames.levelsUnregUnequiv.length;
            } else if (theme.equals(Assets.INSTANCE.pointsmanTheme)) {
                levelsCount = LevelNames.levelsPointsman.length;
            } else if (theme.equals(Assets.INSTANCE.startMovingTheme)) {
                levelsCount = LevelNames.levelsStartMoving.length;
            } else if (theme.equals(Assets.INSTANCE.favorTheme)) {
                // Favorites have no fixed list, so the count comes from the saved favorite names.
                levelsCount = prefs.deserializeList(prefs.favorLevelsNamesList).size;
            }
            FloatArray order = new FloatArray();
            for (int i = 0; i < levelsCount; i++) {
                order.add(i);
            }
            order.shuffle();
            saveOrder(order);

        }
    }

    /**
     * Returns true for each error theme, for favorites and for the empty string, and false
     * otherwise. The play button uses it to move off these themes before starting a level.
     */
    private boolean needsPurchase(String aTheme) {
        boolean result = aTheme.equals(Assets.INSTANCE.errorRegularTheme)
                || aTheme.equals(Assets.INSTANCE.errorUnregEquivTheme)
                || aTheme.equals(Assets.INSTANCE.errorUnregUnequivTheme)
                || aTheme.equals(Assets.INSTANCE.errorPointsmanTheme)
                || aTheme.equals(Assets.INSTANCE.errorStartMovingTheme)
                || aTheme.equals(Assets.INSTANCE.favorTheme);
        if (aTheme.equals("")) {
            result = true;
        }
        return result;
    }

    /**
     * Every menu click goes through here, so all buttons share one sound and kind.
     */
    private void playClickSound() {
        SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
    }

    /**
     * Loads the UI atlas and sets linear filtering on each of its textures so scaled images are
     * smoothed. It then builds the skin from JSON against that atlas, clears the stage and
     * assembles root from the header, theme panel and bottom buttons in that order, with later
     * children drawn on top. It needs the stage from show, and the atlas and skin it creates are
     * the ones hide disposes.
     */
    private void loadUi() {
        atlas = new TextureAtlas(Gdx.files.internal("images_ui/crossroad-ui.pack.atlas"));
        for (Texture t : atlas.getTextures()) {
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        skin = new Skin(Gdx.files.internal("images_ui/crossroad-ui.json"), atlas);
        stage.clear();
        root = new Stack();
        root.setFillParent(true);
        root.setSize(stage.getWidth(), stage.getHeight());

        Stack header = buildHeader();
        root.add(header);
        // Layout of main menu controls
        Table themePnl = buildThemePanel();
        root.add(themePnl);
        // Layout of buttons
        buttonsTable = buildButtonsTable();
        root.add(buttonsTable);
        root.pack();
        stage.addActor(root);
    }

    @Override
    public void pause() {
    }

    /**
     * Frees the stage and the UI resources. show must run again before render is used, since it
     * recreates them.
     */
    @Override
    public void hide() {
        stage.dispose();
        skin.dispose();
        atlas.dispose();
    }

    @Override
    public void resize(int width, int height) {
        // The true argument recenters the camera. The ExtendViewport keeps at least 480 by 800
        // world units and extends the world along the longer side.
        stage.getViewport().update(width, height, true);
    }

    /**
     * Clears to the menu color, handles the reload timer and the pending consent dialog, then
     * updates and draws the stage.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(clearRed, clearGreen, clearBlue, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Example: with a delta of 0.016, about 313 frames take countdown from 5 to zero, after
        // which loadUi rebuilds the whole stage and the timer restarts at 5.
        if (timerRunning) {
            countdown -= delta;
            if (countdown <= 0f) {
                // Reassigning stage and its root destroys the dialog
                countdown = countdownStart;
                loadUi();
            }
        }
        // buildConsentDialog resets consentGiven, so this adds the dialog once per callback.
        if (consentGiven) {
            root.add(buildConsentDialog());
        }
        stage.act(delta);
        stage.draw();
        stage.setDebugAll(false);
    }

    @Override
    public void show() {
        // Creates a new stage on each show. loadUi must follow because it uses the stage.
        stage = new Stage(new ExtendViewport(480f, 800f));
        AppSettings.INSTANCE.onMenuShown();
        loadUi();
        // The back key is not caught, so the platform handles it normally.
        Gdx.input.setCatchKey(Input.Keys.BACK, false);
    }

    @Override
    public void resume() {
        AppSettings.INSTANCE.onResume();
    }

    @Override
    public InputProcessor getInputProcessor() {
        // Input goes straight to the stage, so its actors receive touches.
        return stage;
    }

    /**
     * Called through AdsHandler. It marks ads as disabled and saves, then replaces the stage
     * content with the header plus the buildMainMenu layout. The header is built before
     * stage.clear and uses the stage width, and buttonsTable is not rebuilt here.
     */
    @Override
    public void showMainMenu() {
        prefs.adsDisabled = true;
        prefs.save();
        Stack header = buildHeader();
        stage.clear();
        root = new Stack();
        root.setFillParent(true);
        root.setSize(480f, 800f);
        Table aTable = buildMainMenu();
        root.add(header);
        root.add(aTable);
        root.pack();
        stage.addActor(root);
    }

    @Override
    public void onConsentUpdated(boolean consentObtained) {
        // The rebuilt buttons reflect the current gdprConsentObtained value and take the place of
        // the shown ones on the render thread. consentGiven asks render to show the dialog on the
        // next frame.
        consentGiven = consentObtained;
        Gdx.app.log(logTag, "prefs.gdprConsentObtained in updateConsentState() = "
                + prefs.gdprConsentObtained);
        Gdx.app.postRunnable(() -> {
            // Removing the old row first stops it from staying under the new one in the Stack.
            buttonsTable.remove();
            buttonsTable = buildButtonsTable();
            root.add(buttonsTable);
        });
    }
}
