/*
 * Builds and runs the start menu. On construction it reads the saved settings singleton,
 * normalizes the saved theme and, when that theme is at index zero, stores a fresh shuffled
 * question order. show creates a Stage on a 480x800 extend viewport, and buildUi loads the atlas
 * and skin, then stacks a header, a scrollable theme list with a play button, and a footer into
 * rootStack. Theme buttons go through selectTheme, which writes the choice back to the settings
 * and may reshuffle, and play buttons start a LevelScreen at 0 after an ad request. showMainMenu,
 * the ConsentHandler callback, swaps in an alternate main menu, and hide disposes the stage, skin
 * and atlas.
 */
package com.va.crossroad.screens;

import com.badlogic.gdx.Application;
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
import app.platform.PrivacyTexts;
import app.progress.BaseScreen;
import app.progress.ConsentHandler;
import app.progress.FavoritesScreen;
import app.progress.LevelScreen;
import app.progress.ProgressScreen;
import app.progress.ScreenTransitionGame;
import app.transitions.SlideTransition;
import core.AppSettings;

/**
 * Keeps the selected theme and its saved index mirrored in fields, so click handlers and
 * shuffleQuestions work from the same values that are persisted in GameSettings.
 */
public class StartScreen extends BaseScreen implements ConsentHandler {
    /**
     * Set to the newest instance in the constructor, which exposes this screen through the
     * ConsentHandler interface to code holding no direct reference; constructing another
     * StartScreen overwrites it.
     */
    public static ConsentHandler current;
    private Stage stage;
    private Skin skin;
    private TextureAtlas atlas;
    private Stack rootStack;
    /**
     * Seconds left until the next buildUi call; render counts it down only while timerRunning is
     * true.
     */
    private float reloadTimer;
    private TextButton lastThemeButton;
    /**
     * Background clear colour components: 0xFF/255 = 1.0, 0xFB/255 ≈ 0.984 and 0xE6/255 ≈ 0.902, a
     * warm off-white passed to glClearColor on every frame.
     */
    private final float bgRed = 0xFF / 255.0f;
    private final float bgGreen = 0xFB / 255.0f;
    private final float bgBlue = 0xE6 / 255.0f;
    private boolean active = true;
    /**
     * Value the reload timer is reset to after it fires, so with timerRunning set the whole UI is
     * rebuilt about every 5 seconds.
     */
    private final float reloadInterval = 5;
    private boolean timerRunning = false;
    /**
     * Log tag used by the purchase update handler.
     */
    private String tag = StartScreen.class.getSimpleName();
    /**
     * Points at the GameSettings singleton; each change made on this screen is persisted through
     * its save method.
     */
    private GameSettings saveData;
    /**
     * Label text of the selected theme; it must equal a theme button's text for the ButtonGroup to
     * check that button.
     */
    private String currentTheme;
    /**
     * Saved position within currentTheme; a value of zero makes shuffleQuestions build a new
     * order.
     */
    private int currentIndex;
    /**
     * Copied from the saved start time at construction.
     */
    private long savedTime;

    /**
     * Order matters here: the theme and index are read and normalized before shuffleQuestions
     * runs, because both the shuffle length and the key it is stored under depend on currentTheme.
     */
    public StartScreen(ScreenTransitionGame game) {
        super(game);
        current = this;
        AppSettings.INSTANCE.onMenuCreated();
        saveData = GameSettings.INSTANCE;
        currentTheme = saveData.levelType;
        currentIndex = saveData.getIndex(currentTheme);
        // A saved favorites or legacy theme is not restored as the menu selection; it is replaced
        // by the all-levels theme, the index is reread for that theme, and the change is saved at
        // once so the next launch sees the same value.
        if (currentTheme.equals(Assets.INSTANCE.favorTheme)
                || currentTheme.equals(Assets.INSTANCE.themeLegacy)) {
            currentTheme = Assets.INSTANCE.allLevelsTheme;
            saveData.levelType = currentTheme;
            currentIndex = saveData.getIndex(currentTheme);
            saveData.save();
        }
        // Reshuffles only when the restored index is 0, so a theme left partway through keeps its
        // stored order.
        shuffleQuestions();
        savedTime = saveData.startTime;
    }

    /**
     * Builds a bottom row of up to three 140-wide buttons, each in its own expanding cell aligned
     * to the bottom: remove ads on non-web builds while ads are enabled, the practice dialog
     * button on every platform, and the privacy dialog button on non-web builds. On WebGL only the
     * practice dialog button remains.
     */
    private Table buildFooter() {
        Table footer = new Table();
        // Checked once at build time, so after ads are disabled the button stays visible until the
        // footer is built again.
        if ((Gdx.app.getType() != Application.ApplicationType.WebGL) && (!saveData.adsDisabled)) {
            TextButton removeAds= new TextButton("Отключить\nрекламу", skin, "info_btn");
            removeAds.getLabel().setFontScale(0.7f);
            removeAds.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                    AppSettings.INSTANCE.purchaseAdsRemoval();
                }
            });
            Table table= new Table();
            table.add(removeAds).width(140f).expandY().bottom().padBottom(5f);
            footer.add(table).expand().bottom();
        }

        // Opens the in-app practice dialog rather than leaving the app directly.
        TextButton exam= new TextButton("Экзамен\nПлощадка", skin, "info_btn");
        exam.getLabel().setFontScale(0.7f);
        exam.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                showPracticeDialog();
            }
        });
        Table table1= new Table();
        table1.add(exam).width(140f).expandY().bottom().padBottom(5f);
        footer.add(table1).expand().bottom();


        TextButton privacy= new TextButton("Политика\nконфиденциальности", skin, "info_btn");
        privacy.getLabel().setFontScale(0.7f);
        privacy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                showPrivacyDialog();
            }
        });
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            Table table2= new Table();
            table2.add(privacy).width(140f).expand().bottom().padBottom(5f);
            footer.add(table2).expand().bottom();
        }
        return footer;
    }

    /**
     * Layers three actors in one Stack: a 100-high coloured bar, then the black title, then the
     * white title. The black copy is shifted 5 units right and given a 105-high cell, so it sits
     * slightly offset behind the white copy. Needs stage and skin to be set already, since the bar
     * width is read from stage.getWidth.
     */
    private Stack buildHeader() {
        Stack header = new Stack();
        Table background = new Table();
        background.add(new Image(skin, "blue_rect")).expandY().top()
                .width(stage.getWidth()).height(100f);
        Table shadow = new Table();
        shadow.add(new Label(Assets.INSTANCE.appTitle, skin, "white_font22")).expandY().top()
                .height(100f);
        Table bright = new Table();
        bright.add(new Label(Assets.INSTANCE.appTitle, skin, "black_font22")).expandY().top()
                .padLeft(5f).height(105f);
        // Stack draws its children in the order they are added, so this order keeps the bar behind
        // both labels and puts the white label on top.
        header.add(background);
        header.add(bright);
        header.add(shadow);
        return header;

    }

    /**
     * Builds the play button shown under the theme list in the default layout, padded 20 units on
     * each side inside a 150 by 70 cell.
     */
    private Table buildPlayButton(){
        Table playButton= new Table();
        TextButton play= new TextButton(Assets.INSTANCE.playButtonText,
                skin, "play_btn");
        play.padLeft(20f);
        play.padRight(20f);

        play.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Error, favorites and empty themes are not started from here. They fall back to
                // the all-levels theme through selectTheme, which saves the change, and may
                // reshuffle, before LevelScreen is constructed.
                if (isPremiumTheme(currentTheme)) {
                    selectTheme(Assets.INSTANCE.allLevelsTheme);
                }
                SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                SlideTransition transition = SlideTransition.create(0.9f, 1,
                        false, Interpolation.exp10Out);
                // An ad is requested before the screen switch starts the slide transition.
                AppSettings.INSTANCE.showAd();
                game.setScreenWithTransition(new LevelScreen(game, 0), transition);
            }
        });
        playButton.add(play).width(150f).height(70f);
        return playButton;
    }

    /**
     * Alternate layout used by showMainMenu, starting 330 units from the top: a large play button,
     * then ad removal and privacy options on non-web builds while ads are enabled, then the same
     * theme buttons spanning two columns, and a practice-app button outside WebGL.
     */
    private Table buildMainMenu() {
        Table menu = new Table();
        menu.top().padTop(330f);

        Button play = new Button(skin, "play");
        play.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Unlike the panel's play button, only an empty theme triggers the fallback here;
                // error and favorites themes are started as saved.
                if (currentTheme.equals("")) {
                    selectTheme(Assets.INSTANCE.allLevelsTheme);
                }
                SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                SlideTransition transition = SlideTransition.create(0.9f, 1,
                        false, Interpolation.exp10Out);
                AppSettings.INSTANCE.showAd();
                game.setScreenWithTransition(new LevelScreen(game, 0), transition);

            }
        });
        menu.add(play).padBottom(20f);
        // Ad removal, purchase refresh and privacy options are all built under the same platform
        // and ads check.
        if ((Gdx.app.getType() != Application.ApplicationType.WebGL) && (!saveData.adsDisabled)) {
            Button removeAds = new Button(skin, "disable_ads");
            removeAds.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                    AppSettings.INSTANCE.purchaseAdsRemoval();
                }
            });
            menu.add(removeAds).padBottom(20f).row();
            new Table();
            Button restoreButton = new Button(skin, "attention_btn");
            restoreButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.app.log(tag, "Purchase update");
                    SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                    AppSettings.INSTANCE.updatePurchases();
                }
            });

            Button privacy = new Button(skin, "privacy");
            privacy.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                    AppSettings.INSTANCE.showPrivacyOptions();
                }
            });
            if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                menu.add(privacy).bottom().padBottom(20f).row();
            }
        }
        // row() ends the buttons row so the theme list starts on its own line, and colspan(2) lets
        // it span the play and ad buttons above it.
        menu.row();
        menu.add(buildThemeButtons()).colspan(2);

        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            menu.row();
            Button experience = new Button(skin, "practice_btn");
            experience.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                    // This button opens the practice app directly, without the confirmation dialog
                    // used by the footer button.
                    AppSettings.INSTANCE.openPracticeApp();
                }
            });
            menu.add(experience).padTop(10f).center();
        }

        return menu;
    }



    /**
     * Shows a confirmation dialog by pushing a full-screen Stack onto rootStack, so it draws above
     * the header, the panel and the footer. The window is modal, so while it is on the stage,
     * input does not reach the actors behind it. Either button removes the window from its parent
     * table.
     */
    private void showPracticeDialog() {
        Table renderModal = new Table();
        Stack modal = new Stack();
        modal.setSize(480f, 800f);
        modal.setFillParent(true);
        Label.LabelStyle bodyStyle = new Label.LabelStyle();
        bodyStyle.font = Assets.INSTANCE.fonts.textFont;
        bodyStyle.fontColor = Color.BLACK;
        final Window dialog;//modal window
        Window.WindowStyle dialogStyle = new Window.WindowStyle();
        dialogStyle.titleFont = Assets.INSTANCE.fonts.titleFont;
        dialogStyle.titleFontColor = Color.BLACK;
        dialogStyle.background = skin.getDrawable("dark_white_rect_up");
        dialog = new Window("", dialogStyle);
        dialog.setModal(true);
        // The window is created with an empty title, so its default title table is cleared and
        // refilled with a centred 350-wide label on its own background.
        Table tableTitle = dialog.getTitleTable();
        tableTitle.clear();
        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = Assets.INSTANCE.fonts.titleFont;
        titleStyle.fontColor = Color.BLACK;
        titleStyle.background = skin.getDrawable("blue_rect_up");
        Label title = new Label("Экзамен Площадка.Тренажёр", titleStyle);
        title.setAlignment(Align.center);
        tableTitle.add(title).width(350f).height(40f);
        Table tableLabel = new Table();
        Image practiceImage = new Image(skin.getDrawable("practice_img"));
        String message;
        String confirmLabel;
        // The message and the confirm label depend on the platform, because the practice app is
        // reached through a different destination on web builds than on native builds.
        if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            message = "На Яндекс.Играх размещено приложение \"Экзамен Площадка. Тренажер\", которое помогает закрепить порядок выполнения упражнений этой части экзамена. Перейти на Яндекс.Игры?";
            confirmLabel = "Перейти";
        } else {
            message = "На Google Play размещено приложение \"Экзамен Площадка. Тренажер\", которое помогает закрепить порядок выполнения упражнений этой части экзамена. Скачать из Google Play?";
            confirmLabel = "Скачать";
        }
        Label labelMessage = new Label(message, bodyStyle);
        labelMessage.setWrap(true);
        labelMessage.setAlignment(Align.center);
        tableLabel.add(practiceImage).padBottom(10f).row();
        tableLabel.add(labelMessage).width(380f);
        dialog.add(tableLabel).width(400f).row();
        Table tableButtons = new Table();
        Button btnNo = new TextButton("Отмена", skin, "dark_green_btn");
        btnNo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                dialog.remove();
            }
        });
        // Opens the practice app first, then closes the dialog.
        TextButton btnYes = new TextButton(confirmLabel, skin, "dark_green_btn");
        btnYes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AppSettings.INSTANCE.openPracticeApp();
                dialog.remove();
            }
        });
        tableButtons.add(btnNo).width(100f).padTop(40f).padRight(30f);

        tableButtons.add(btnYes).width(100f).padTop(40f);
        dialog.add(tableButtons);

        // The window is sized 420 by 400 inside a table centred within the fill-parent Stack.
        renderModal.add(dialog).width(420f).height(400f).row();
        modal.addActor(renderModal);
        modal.pack();
        rootStack.add(modal);
    }

    /**
     * Uses the same overlay pattern as showPracticeDialog, but with a scrollable body: an intro
     * text, link labels that open external privacy pages, an outro text, and one close button
     * below them.
     */
    private void showPrivacyDialog() {
        Table renderModal = new Table();
        Stack modal = new Stack();
        modal.setSize(480f, 800f);
        modal.setFillParent(true);
        Label.LabelStyle bodyStyle = new Label.LabelStyle();
        bodyStyle.font = Assets.INSTANCE.fonts.textFont;
        bodyStyle.fontColor = Color.BLACK;
        final Window dialog;//modal window
        Window.WindowStyle dialogStyle = new Window.WindowStyle();
        dialogStyle.titleFont = Assets.INSTANCE.fonts.titleFont;
        dialogStyle.titleFontColor = Color.BLACK;
        dialogStyle.background = skin.getDrawable("dark_white_rect_up");
        dialog = new Window("", dialogStyle);
        dialog.setModal(true);
        Table tableTitle = dialog.getTitleTable();
        tableTitle.clear();
        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = Assets.INSTANCE.fonts.titleFont;
        titleStyle.fontColor = Color.BLACK;
        titleStyle.background = skin.getDrawable("dark_green_rect_up");
        Label title = new Label("Политика конфиденциальности", titleStyle);
        title.setAlignment(Align.center);
        tableTitle.add(title).width(380f).height(40f).padBottom(40f);
        Table tableLabel = new Table();
        String text1;
        String text2;
        // Only the first entry of each PrivacyTexts array is shown; web builds use the web texts
        // and other builds the app texts.
        if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            text1 = PrivacyTexts.webIntro[0];
            text2 = PrivacyTexts.webOutro[0];
        } else {
            text1 = PrivacyTexts.appIntro[0];
            text2 = PrivacyTexts.appOutro[0];
        }
        Label message1 = new Label(text1, bodyStyle);
        message1.setWrap(true);
        // Links are plain blue labels with click listeners, and Gdx.net.openURI hands the address
        // to the platform browser.
        Label.LabelStyle linkStyle = new Label.LabelStyle(bodyStyle.font, Color.BLUE);
        Label linkYandex = new Label("- Yandex;", linkStyle);
        linkYandex.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.net.openURI("https://yandex.ru/legal/confidential/?lang=ru");

            }
        });
        Label linkGoogle = new Label("- Google Play Services;", linkStyle);
        linkGoogle.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.net.openURI("https://www.google.com/policies/privacy/");

            }
        });
        Label message2 = new Label(text2, bodyStyle);
        message2.setWrap(true);
        tableLabel.add(message1).width(380f).row();
        tableLabel.add(linkYandex).width(380f).padTop(10f).row();
        // Only non-web builds list the second provider link.
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            tableLabel.add(linkGoogle).width(380f).padTop(10).row();
        }
        tableLabel.add(message2).padTop(10f).width(380f);

        // Wrapping the text table in a ScrollPane lets long policy text fit inside the 700-high
        // window, and the scroll bars stay visible because fading is turned off.
        ScrollPane scrollPane= new ScrollPane(tableLabel);
        scrollPane.setFadeScrollBars(false);
        // A fresh style gives the vertical track and knob a 5-unit minimum width; no horizontal
        // bar is styled.
        ScrollPane.ScrollPaneStyle style= new ScrollPane.ScrollPaneStyle();
        Image horizontal= new Image(skin, "dark_gray_rect");
        Image vertical= new Image(skin, "light_gray_rect");
        style.vScroll= vertical.getDrawable();
        style.vScroll.setMinWidth(5);
        style.vScrollKnob= horizontal.getDrawable();
        style.vScrollKnob.setMinWidth(5);
        scrollPane.setStyle(style);

        dialog.add(scrollPane).width(450f).row();
        Table tableButtons = new Table();

        Button btnYes = new TextButton("Понятно", skin, "dark_green_btn");
        btnYes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                dialog.remove();
            }
        });
        tableButtons.add(btnYes).width(100f).padTop(40f);
        dialog.add(tableButtons);
        renderModal.add(dialog).width(460f).height(700f).row();
        modal.addActor(renderModal);
        modal.pack();
        rootStack.add(modal);
    }

    /**
     * Builds the theme list: two navigation buttons that switch screens without a transition, then
     * six theme buttons joined in a ButtonGroup so that one is checked. Each theme button calls
     * selectTheme with the same string it shows as its label, so a button's text and its theme key
     * are the same value.
     */
    private Table buildThemeButtons() {
        Table menu = new Table();
        TextButton toStudy = new TextButton(Assets.INSTANCE.favorTheme, skin, "light_green_btn");
        toStudy.getLabel().setAlignment(Align.left);
        toStudy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                game.setScreen(new FavoritesScreen(game));
            }
        });
        // Favorites and progress sit outside the ButtonGroup, so pressing them does not change the
        // checked theme.
        menu.add(toStudy).width(430f).colspan(2).left().padBottom(8f).row();

        TextButton examMode = new TextButton(Assets.INSTANCE.progressTitle, skin, "light_green_btn");
        examMode.getLabel().setAlignment(Align.left);
        examMode.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                game.setScreen(new ProgressScreen(game));
            }
        });
        menu.add(examMode).width(430f).colspan(2).left().padBottom(8f).row();

        TextButton exam0 = new TextButton(Assets.INSTANCE.allLevelsTheme, skin, "theme_btn");
        exam0.getLabel().setAlignment(Align.left);
        exam0.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                selectTheme(Assets.INSTANCE.allLevelsTheme);
            }
        });
        menu.add(exam0).width(430f).colspan(2).left().padBottom(8f).row();
        TextButton examA = new TextButton(Assets.INSTANCE.regularTheme, skin, "theme_btn");
        examA.getLabel().setAlignment(Align.left);


        examA.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                selectTheme(Assets.INSTANCE.regularTheme);
            }
        });
        menu.add(examA).width(430f).left().padBottom(8f).row();
        TextButton examB = new TextButton(Assets.INSTANCE.unregEquivTheme, skin, "theme_btn");
        examB.getLabel().setAlignment(Align.left);
        examB.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                selectTheme(Assets.INSTANCE.unregEquivTheme);
            }
        });
        menu.add(examB).width(430f).padBottom(8f).left().row();

        TextButton examC = new TextButton(Assets.INSTANCE.unregUnequivTheme, skin, "theme_btn");
        examC.getLabel().setAlignment(Align.left);
        examC.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                selectTheme(Assets.INSTANCE.unregUnequivTheme);
            }
        });
        menu.add(examC).width(430f).padBottom(8f).left().row();

        TextButton examD = new TextButton(Assets.INSTANCE.pointsmanTheme, skin, "theme_btn");
        examD.getLabel().setAlignment(Align.left);

        examD.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                selectTheme(Assets.INSTANCE.pointsmanTheme);
            }
        });
        menu.add(examD).width(430f).padBottom(8f).left().row();

        lastThemeButton = new TextButton(Assets.INSTANCE.startMovingTheme, skin, "theme_btn");
        lastThemeButton.getLabel().setAlignment(Align.left);

        lastThemeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundPlayer.INSTANCE.playSound(Assets.INSTANCE.sounds.click, SoundPlayer.INSTANCE.kindDefault);
                selectTheme(Assets.INSTANCE.startMovingTheme);
            }
        });
        menu.add(lastThemeButton).width(430f).padBottom(8f).left();
        // A ButtonGroup defaults to a minimum of one checked button, so exam0, the first one
        // added, is checked on add. It stays checked when no label matches currentTheme, for
        // example with an empty or error theme.
        ButtonGroup themes = new ButtonGroup<TextButton>();
        themes.add(exam0, examA, examB, examC, examD, lastThemeButton);
        // Matches buttons by their text. For example, a saved regular theme checks examA, and
        // exam0 is unchecked because the group allows one checked button.
        themes.setChecked(currentTheme);
        return menu;
    }

    // show the question theme panel to select a sort of theme to test
    private Table buildThemePanel() {
        // The panel is a yellow box 150 units from the top, holding a header label and the
        // scrollable theme list, with the play button 50 units below it and 100 units of bottom
        // padding.
        Table tablePanel = new Table();
        Table tableContent = new Table();
        tableContent.setBackground(skin.getDrawable("yellow_gray_rect"));
        Table tableHeader = new Table();
        Label labelHeader = new Label("Темы:", skin, "black_font22");
        tableHeader.add(labelHeader).padTop(10).padBottom(10);

        Table tableTableItems = new Table();
        // Each call creates new buttons and a new ButtonGroup, and reassigns lastThemeButton.
        ScrollPane themesList = new ScrollPane(buildThemeButtons());
        themesList.setFadeScrollBars(false);
        ScrollPane.ScrollPaneStyle style= new ScrollPane.ScrollPaneStyle();
        Image horizontal= new Image(skin, "dark_gray_rect");
        Image vertical= new Image(skin, "light_gray_rect");
        style.vScroll= vertical.getDrawable();
        style.vScroll.setMinWidth(5);
        style.vScrollKnob= horizontal.getDrawable();
        style.vScrollKnob.setMinWidth(5);
        themesList.setStyle(style);
        tableTableItems.add(themesList).width(450f).expandY();
        tableContent.add(tableHeader).width(450f).row();
        tableContent.add(tableTableItems).expandY();
        tablePanel.add(tableContent).top().padTop(150f).row();
        tablePanel.add(buildPlayButton()).top().padTop(50f).padBottom(100f);
        return tablePanel;
    }

    /**
     * When the current theme is at index 0, builds the list 0..n-1 as floats, shuffles it and
     * saves it for that theme. n comes from the level-name array of the matching theme, from the
     * size of the saved favorites list, or from the full level list for any other name, including
     * the error themes and the empty string. For example, n = 3 gives 0.0, 1.0, 2.0, shuffled into
     * an order such as 2.0, 0.0, 1.0. A nonzero index leaves the stored order untouched.
     */
    private void shuffleQuestions() {
        if (currentIndex == 0) {
            int length;
            if (currentTheme.equals(Assets.INSTANCE.regularTheme)) {
                length = LevelNames.levelsRegulatedInters.length;
            } else if (currentTheme.equals(Assets.INSTANCE.unregEquivTheme)) {
                length = LevelNames.levelsUnregEquiv.length;
            } else if (currentTheme.equals(Assets.INSTANCE.unregUnequivTheme)) {
                length = LevelNames.levelsUnregUnequiv.length;
            } else if (currentTheme.equals(Assets.INSTANCE.pointsmanTheme)) {
                length = LevelNames.levelsPointsman.length;
            } else if (currentTheme.equals(Assets.INSTANCE.startMovingTheme)) {
                length = LevelNames.levelsStartMoving.length;
            } else if (currentTheme.equals(Assets.INSTANCE.favorTheme)) {
                // The favorites count comes from deserializing the saved list string, so it
                // reflects what is stored at that moment.
                length = saveData.deserializeList(saveData.favorLevelsNamesList).size;
            } else {
                length = LevelNames.levelsAll.length;
            }
            FloatArray qIndexes = new FloatArray();
            for (int i = 0; i < length; i++) {
                qIndexes.add((float) i);
            }
            // FloatArray.shuffle permutes the array in place using the library's random generator,
            // so each call can produce a different order.
            qIndexes.shuffle();
            saveShuffleOrder(qIndexes);
        }
    }


    /**
     * Themes that the panel's play button will not start: the five error themes, favorites and the
     * empty string. Comparison uses equals on theme, so theme must not be null.
     */
    private boolean isPremiumTheme(String theme) {
        return theme.equals(Assets.INSTANCE.errorRegularTheme) || theme.equals(Assets.INSTANCE.errorUnregEquivTheme)
                || theme.equals(Assets.INSTANCE.errorUnregUnequivTheme) || theme.equals(Assets.INSTANCE.errorPointsmanTheme)
                || theme.equals(Assets.INSTANCE.errorStartMovingTheme)
                || theme.equals(Assets.INSTANCE.favorTheme)
                || theme.equals("");
    }

    // build UI components
    private void buildUi() {
        // Loads the atlas and sets linear filtering on each of its page textures, so the 480x800
        // layout is smoothed when the viewport scales it.
        atlas = new TextureAtlas(Gdx.files.internal("images_ui/crossroad-ui.pack.atlas"));
        for (Texture t : atlas.getTextures()) {
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        // The skin reads style definitions from the JSON and drawables from the atlas. It must
        // exist before any build method runs, since they all look up names in it.
        skin = new Skin(Gdx.files.internal("images_ui/crossroad-ui.json"), atlas);
        // Clearing first lets buildUi run again, as the reload timer does, without stacking a
        // second layout on the stage.
        stage.clear();
        rootStack = new Stack();
        rootStack.setFillParent(true);
        rootStack.setSize(stage.getWidth(), stage.getHeight());
        // Header, panel and footer are stacked full-size over each other and are placed by their
        // own cell alignments rather than by a shared table.
        rootStack.add(buildHeader());
        rootStack.add(buildThemePanel());
        rootStack.add(buildFooter());
        rootStack.pack();
        stage.addActor(rootStack);
    }

    /**
     * Serializes the shuffled indices with libGDX Json and stores the string under currentTheme.
     * It also clears wrongAnswerList, so a new order always starts with an empty wrong-answer
     * record, and the save persists both.
     */
    private void saveShuffleOrder(FloatArray qIndexes) {
        String arrayOf;
        Json json = new Json();
        arrayOf = json.toJson(qIndexes, FloatArray.class);
        saveData.setIndexList(currentTheme, arrayOf);
        saveData.wrongAnswerList = "";
        saveData.save();

    }

    /**
     * Makes themeName current: loads its saved index, copies it to currentLevel and levelType,
     * reshuffles if that index is 0, then saves. Because shuffleQuestions also saves, a reshuffle
     * leads to two saves.
     */
    private void selectTheme(String themeName) {
        currentTheme = themeName;
        currentIndex = saveData.getIndex(currentTheme);
        saveData.currentLevel = currentIndex;
        saveData.levelType = currentTheme;
        shuffleQuestions();
        saveData.save();
    }


    /**
     * ConsentHandler callback: marks ads as disabled and saves, then replaces the stage contents
     * with the header and the main menu. It reuses the stage and skin from show, so it must run
     * while the screen is shown. The header is built before stage.clear, which works because it
     * only reads the stage width.
     */
    @Override
    public void showMainMenu() {
        saveData.adsDisabled = true;
        saveData.save();
        Stack header = buildHeader();
        Table menu = buildMainMenu();
        stage.clear();
        rootStack = new Stack();
        rootStack.setFillParent(true);
        rootStack.setSize(480f, 800f);
        rootStack.add(header);
        rootStack.add(menu);
        rootStack.pack();
        stage.addActor(rootStack);
    }

    /**
     * Returns the stage so input is routed to its actors; the stage exists only after show has
     * run.
     */
    @Override
    public InputProcessor getInputProcessor() {
        return stage;
    }

    @Override
    public void pause() {

    }

    /**
     * Clears to the background colour, runs the optional reload countdown, then updates and draws
     * the stage. For example, with the timer running and reloadTimer at 0.01, a delta of 0.016
     * drives it to -0.006, so buildUi runs and the timer resets to 5.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(bgRed, bgGreen, bgBlue, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (timerRunning) {
            reloadTimer -= delta;
            if (reloadTimer <= 0) {
                reloadTimer = reloadInterval;
                buildUi();
            }
        }
        stage.act(delta);
        stage.draw();
        stage.setDebugAll(false);
    }


    /**
     * ExtendViewport keeps at least 480x800 world units visible and extends one axis to fit the
     * window's aspect ratio; centerCamera set to true keeps the layout centred after a resize.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    /**
     * Passes resume handling to the app-wide settings object.
     */
    @Override
    public void resume() {
        AppSettings.INSTANCE.onResume();
    }

    /**
     * The stage must exist before buildUi runs, because buildHeader and the rootStack sizing read
     * its width and height. setCatchKey(BACK, false) leaves the back key to the platform instead
     * of the app.
     */
    @Override
    public void show() {
        stage = new Stage(new ExtendViewport(480f, 800f));
        AppSettings.INSTANCE.onMenuShown();
        buildUi();
        Gdx.input.setCatchKey(Input.Keys.BACK, false);
    }

    /**
     * Frees the stage and the skin and atlas currently held in the fields. show must run again
     * before the screen is reused, since render and getInputProcessor use the stage.
     */
    @Override
    public void hide() {
        stage.dispose();
        skin.dispose();
        atlas.dispose();
    }

}
