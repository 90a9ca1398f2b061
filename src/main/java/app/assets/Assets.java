/*
 * Holds the game's display texts and, after loading, its fonts, sounds and atlas regions in one
 * shared instance. loadAssets queues every file on an AssetManager. When the atlas finishes, a
 * loader callback runs takeLoaded, which copies the font, the seven sounds and the named regions
 * into the nested holder classes and assigns atlas last. isLoaded turns true only at that final
 * step, so callers must wait for it before reading any holder field; each one stays null until
 * then. dispose leaves the release of every loaded asset to the manager that loaded it.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.Disposable;

/**
 * The game's texts, theme keys, fonts, sounds and atlas regions. A theme key is the theme's title:
 * it labels the theme's menu button and progress row and is stored as the level type.
 */
public class Assets implements Disposable {

    /**
     * Built eagerly with the class. The private constructor fills no asset field, so this instance
     * serves texts at once but assets only after loadAssets has been called and loading has
     * finished.
     */
    public static final Assets INSTANCE = new Assets();

    /**
     * The same path is the key for both load and manager.get, so the two must agree on it.
     */
    public static final String GAME_ATLAS = "images/crossroad-game.pack.atlas";
    /**
     * takeLoaded reads this path both through the manager and straight from internal files, so it
     * must name an internal file.
     */
    public static final String FONT = "images_ui/dejavu22.fnt";
    /**
     * Joined with a sound name and .wav, this gives keys such as sounds/click.wav.
     */
    private static final String SOUNDS = "sounds/";

    public final String appTitle = "Перекрёсток";
    public final String allLevelsTheme = "Все дорожные ситуации";
    /**
     * The theme strings double as storage keys: LevelScreen reads the position and the order under
     * the level type and compares it with equals, so editing one of these texts changes which
     * saved data is found.
     */
    public final String regularTheme = "Регулируемые перекрёстки";
    public final String unregEquivTheme = "Равнозначные перекрёстки";
    public final String unregUnequivTheme = "Неравнозначные перекрёстки";
    public final String pointsmanTheme = "Регулировщик";
    public final String startMovingTheme = "Начало движения, перестроение";
    public final String favorTheme = "Избранное";
    /**
     * Each error theme is the base theme with a prefix, so renaming a base theme renames its error
     * theme as well.
     */
    public final String errorRegularTheme = "Ошибки: " + regularTheme;
    public final String errorUnregEquivTheme = "Ошибки: " + unregEquivTheme;
    public final String errorUnregUnequivTheme = "Ошибки: " + unregUnequivTheme;
    public final String errorPointsmanTheme = "Ошибки: " + pointsmanTheme;
    public final String errorStartMovingTheme = "Ошибки: " + startMovingTheme;
    public final String themeLegacy = "Экзамен";
    public final String progressTitle = "Прогресс обучения";
    public final String playButtonText = "Играть";
    public final String okButtonText = "Понятно";
    public final String dialogTitleText = "Внимание";
    public final String errorsTitleText = "Список ошибок";
    public final String consentTitle = "Согласие\nна рекламу";
    public final String consentMessage = "Мы показываем рекламу, чтобы приложение оставалось бесплатным. "
            + "Разрешите показывать персонализированную рекламу?";
    public final String consentAccept = "Согласен";
    public final String consentDecline = "Не согласен";
    public final String cancelButtonText = "Отмена";
    public final String cancelText = "Да";

    /**
     * Starts as a fresh manager and is replaced by the one passed to loadAssets; dispose releases
     * whichever one is held at that time.
     */
    public AssetManager assetManager = new AssetManager();
    /**
     * Assigned only as the last step of takeLoaded, and read by isLoaded as the loaded flag.
     */
    public TextureAtlas atlas;
    public final Fonts fonts = new Fonts();
    public final Sounds sounds = new Sounds();
    public final Textures textures = new Textures();
    public final Pairs pairs = new Pairs();
    public final Signs signs = new Signs();
    public final Tiles tiles = new Tiles();

    /**
     * textFont and titleFont end up as the same object, so a scale or colour change on one shows
     * on the other.
     */
    public static class Fonts {
        public BitmapFont textFont, titleFont, speed;
    }

    public static class Sounds {
        public Sound click, collisionSound, brakeSound, engineDefault, engineHeavy, enginePedestrian, engineSmall;
    }

    /**
     * Every Base field here gets the one shadow region.
     */
    public static class Textures {
        public AtlasRegion turnSignalRegion, blinkType5, blinkType8, pedestrian, pedestrianBase;
        public AtlasRegion carType1, carType2, carType3, carType4, carType5, carType8, carType9;
        public AtlasRegion carType1Base, carType2Base, carType3Base, carType4Base, carType8Base, carType9Base;
        public AtlasRegion carType5Alt, carType8Alt;
        public Animation<AtlasRegion> pedestrianAnim;
    }

    public static class Pairs {
        public AtlasRegion baseRegion, brakeRegion, frameLeft, frameRight;
        public Animation<AtlasRegion> animLeft, animRight;
    }

    /**
     * Each field holds the region named sign with the index in its name; indices without a field
     * are never read from the atlas.
     */
    public static class Signs {
        public AtlasRegion signType0, signType1, signType2, signType3, signType4, signType5, signType6, signType7,
                signType8, signType9, signType10, signType11, signType12, signType13, signType14, signType15,
                signType16, signType17, signType41, signType130;
    }

    /**
     * TrafficLight maps its numeric slot codes onto these fields.
     */
    public static class Tiles {
        public AtlasRegion tile0, tile1, tile2, tile3, tile11, tile13, tile15, tile17, tile21, tile23, tile25,
                tile27, tile31, tile33, tile35, tile37, tile40;
    }

    private Assets() {
    }

    /**
     * Queues the game's sounds, font and atlas on the given manager, which becomes this object's
     * manager. The objects are taken from it once the atlas, queued last, has loaded.
     */
    public void loadAssets(AssetManager manager) {
        // The manager is kept before anything is queued, so dispose releases this manager even if
        // loading never completes.
        assetManager = manager;
        // Registers the Tiled map loader for later map loads through this manager; this method
        // itself queues no map.
        manager.setLoader(TiledMap.class, new TmxMapLoader());
        // These seven names must match the keys that takeLoaded reads back.
        for (String name : new String[]{"click", "collision", "brake", "engine_default", "engine_heavy",
                "engine_pedestrian", "engine_small"}) {
            manager.load(SOUNDS + name + ".wav", Sound.class);
        }
        manager.load(FONT, BitmapFont.class);
        // The atlas is queued last, and its callback also reads the sounds and the font, so it
        // relies on those having finished loading by then.
        TextureAtlasLoader.TextureAtlasParameter parameter = new TextureAtlasLoader.TextureAtlasParameter();
        parameter.loadedCallback = new AssetLoaderParameters.LoadedCallback() {
            @Override
            public void finishedLoading(AssetManager loaded, String fileName, Class type) {
                takeLoaded(loaded);
            }
        };
        manager.load(GAME_ATLAS, TextureAtlas.class, parameter);
    }

    public boolean isLoaded() {
        return atlas != null;
    }

    /**
     * Runs from the atlas callback. manager.get throws for any asset that has not finished
     * loading, so every key below must have been queued by loadAssets.
     */
    private void takeLoaded(AssetManager manager) {
        fonts.textFont = manager.get(FONT, BitmapFont.class);
        // An alias of the managed font, not a copy.
        fonts.titleFont = fonts.textFont;
        // A font of its own, since the cars scale it down to world units.
        fonts.speed = new BitmapFont(Gdx.files.internal(FONT));

        sounds.click = manager.get(SOUNDS + "click.wav", Sound.class);
        sounds.collisionSound = manager.get(SOUNDS + "collision.wav", Sound.class);
        sounds.brakeSound = manager.get(SOUNDS + "brake.wav", Sound.class);
        sounds.engineDefault = manager.get(SOUNDS + "engine_default.wav", Sound.class);
        sounds.engineHeavy = manager.get(SOUNDS + "engine_heavy.wav", Sound.class);
        sounds.enginePedestrian = manager.get(SOUNDS + "engine_pedestrian.wav", Sound.class);
        sounds.engineSmall = manager.get(SOUNDS + "engine_small.wav", Sound.class);

        // findRegion returns null for a name missing from the atlas, so a renamed region leaves
        // its field null here without an error.
        TextureAtlas gameAtlas = manager.get(GAME_ATLAS, TextureAtlas.class);
        textures.turnSignalRegion = gameAtlas.findRegion("turn_signal");
        textures.blinkType5 = gameAtlas.findRegion("blink_5");
        textures.blinkType8 = gameAtlas.findRegion("blink_8");
        textures.carType1 = gameAtlas.findRegion("car_1");
        textures.carType2 = gameAtlas.findRegion("car_2");
        textures.carType3 = gameAtlas.findRegion("car_3");
        textures.carType4 = gameAtlas.findRegion("car_4");
        textures.carType5 = gameAtlas.findRegion("car_5");
        textures.carType5Alt = gameAtlas.findRegion("car_5_alt");
        textures.carType8 = gameAtlas.findRegion("car_8");
        textures.carType8Alt = gameAtlas.findRegion("car_8_alt");
        textures.carType9 = gameAtlas.findRegion("car_9");
        // One shadow region serves as the base for cars 1 to 4, 8 and 9, for the pedestrian and,
        // further down, for the pairs.
        textures.carType1Base = gameAtlas.findRegion("shadow");
        textures.carType2Base = textures.carType1Base;
        textures.carType3Base = textures.carType1Base;
        textures.carType4Base = textures.carType1Base;
        textures.carType8Base = textures.carType1Base;
        textures.carType9Base = textures.carType1Base;
        textures.pedestrianBase = textures.carType1Base;
        // Frame index 0 serves as the still pedestrian.
        textures.pedestrian = gameAtlas.findRegion("pedestrian", 0);
        // findRegions gathers every region named pedestrian in index order. At 0.25 s per frame in
        // LOOP mode, n frames make a cycle of n × 0.25 s, so four frames repeat once a second.
        textures.pedestrianAnim = new Animation<>(0.25f, gameAtlas.findRegions("pedestrian"), Animation.PlayMode.LOOP);

        pairs.baseRegion = textures.carType1Base;
        pairs.brakeRegion = gameAtlas.findRegion("brake");
        pairs.frameLeft = gameAtlas.findRegion("pair_left", 0);
        pairs.frameRight = gameAtlas.findRegion("pair_right", 0);
        // Both pair animations use the same 0.25 s frame time, and the still frames above are
        // their index 0.
        pairs.animLeft = new Animation<>(0.25f, gameAtlas.findRegions("pair_left"), Animation.PlayMode.LOOP);
        pairs.animRight = new Animation<>(0.25f, gameAtlas.findRegions("pair_right"), Animation.PlayMode.LOOP);

        // Indices run 0 to 17 and then jump to 41 and 130; a sign index with no region in the
        // atlas leaves its field null.
        signs.signType0 = gameAtlas.findRegion("sign", 0);
        signs.signType1 = gameAtlas.findRegion("sign", 1);
        signs.signType2 = gameAtlas.findRegion("sign", 2);
        signs.signType3 = gameAtlas.findRegion("sign", 3);
        signs.signType4 = gameAtlas.findRegion("sign", 4);
        signs.signType5 = gameAtlas.findRegion("sign", 5);
        signs.signType6 = gameAtlas.findRegion("sign", 6);
        signs.signType7 = gameAtlas.findRegion("sign", 7);
        signs.signType8 = gameAtlas.findRegion("sign", 8);
        signs.signType9 = gameAtlas.findRegion("sign", 9);
        signs.signType10 = gameAtlas.findRegion("sign", 10);
        signs.signType11 = gameAtlas.findRegion("sign", 11);
        signs.signType12 = gameAtlas.findRegion("sign", 12);
        signs.signType13 = gameAtlas.findRegion("sign", 13);
        signs.signType14 = gameAtlas.findRegion("sign", 14);
        signs.signType15 = gameAtlas.findRegion("sign", 15);
        signs.signType16 = gameAtlas.findRegion("sign", 16);
        signs.signType17 = gameAtlas.findRegion("sign", 17);
        signs.signType41 = gameAtlas.findRegion("sign", 41);
        signs.signType130 = gameAtlas.findRegion("sign", 130);

        // Only the tile indices listed here are ever looked up.
        tiles.tile0 = gameAtlas.findRegion("tile", 0);
        tiles.tile1 = gameAtlas.findRegion("tile", 1);
        tiles.tile2 = gameAtlas.findRegion("tile", 2);
        tiles.tile3 = gameAtlas.findRegion("tile", 3);
        tiles.tile11 = gameAtlas.findRegion("tile", 11);
        tiles.tile13 = gameAtlas.findRegion("tile", 13);
        tiles.tile15 = gameAtlas.findRegion("tile", 15);
        tiles.tile17 = gameAtlas.findRegion("tile", 17);
        tiles.tile21 = gameAtlas.findRegion("tile", 21);
        tiles.tile23 = gameAtlas.findRegion("tile", 23);
        tiles.tile25 = gameAtlas.findRegion("tile", 25);
        tiles.tile27 = gameAtlas.findRegion("tile", 27);
        tiles.tile31 = gameAtlas.findRegion("tile", 31);
        tiles.tile33 = gameAtlas.findRegion("tile", 33);
        tiles.tile35 = gameAtlas.findRegion("tile", 35);
        tiles.tile37 = gameAtlas.findRegion("tile", 37);
        tiles.tile40 = gameAtlas.findRegion("tile", 40);
        // Kept as the last assignment so that isLoaded turns true only after every field above has
        // been filled.
        atlas = gameAtlas;
    }

    @Override
    public void dispose() {
        // Disposing the manager releases every asset it loaded, so the regions, sounds and managed
        // font handed out above are unusable afterwards.
        assetManager.dispose();
    }
}
