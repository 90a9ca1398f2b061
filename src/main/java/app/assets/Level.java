package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.StringBuilder;

import app.game.CameraFollower;
import app.game.GameSettings;
import app.level.LevelLoader;
import core.AppSettings;
import app.traffic.SignActor;
import app.traffic.SimpleActor;
import app.traffic.TrafficVehicle;
import app.traffic.TrapSprite;
import app.traffic.TrajectoryPreview;

/**
 * Loads one level file and holds the cars, landmarks, decorations and signals built from it, then
 * draws and updates them each frame.
 */
public class Level {

	public static final String TAG = "c";
	private World world;

	public String situation;
	private String theme;
	private String subtitle;
	private StringBuilder description;
	private int giveWay;
	private int mode;
	private boolean hasMarker;
	private boolean drawSignals;
	private float initialSpeed;
	private float startX;
	private float startY;
	private float offsetX;
	private float offsetY;

	//DATA & OBJECTS
	public int levelIndex;
	private String category;
	private Array<Integer> indicatorIds;
	private float speed;
	private StringBuilder info;

	private TrafficVehicle firstCar;
	//@formatter:off
	public Array<TrafficVehicle> cars;
	public Array<TrapSprite> landmarks;
	public Array<SignActor> decorations;
	private Array<TrajectoryPreview> signals;

	private int landmarkCount;
	private int carCount;
	private int decorationCount;
	//@formatter:on

	//Helpers
	private CameraFollower view;
	private GameLevel gameController;
	private GameSettings levelSelector;
	//Storage
    public Array carNames;
	public Array<Integer> carTypes;
	//Map
	public TiledMap map;

	//@formatter:off
	public int    stepCount;
	//@formatter:on

	public Level(World world, GameLevel controller, FloatArray levels, String category, int level, CameraFollower view) {
		this.world = world;
		this.gameController = controller;
		this.category = category;
		this.levelIndex = level;
		this.view = view;
		this.levelSelector = GameSettings.INSTANCE;
		// Settings are loaded before initLists so that loadLevel reads the current payload.
		levelSelector.load ();
		initLists (levels);

	}

	private void initLists(FloatArray levels) {

		cars = new Array<TrafficVehicle> ();
		landmarks = new Array<TrapSprite> ();
		decorations = new Array<SignActor> ();
		signals = new Array<TrajectoryPreview> ();

		carNames = new Array<String> (1);
		carTypes = new Array<Integer> ();

		indicatorIds = new Array<Integer> ();

		description = new StringBuilder ();
		info = new StringBuilder ();

		loadLevel (levels, levelIndex);

	}

	/**
	 * Only button numbers 1 to 3 add ids. For example, btnsSize 2 gives [10, 11], anything above 3
	 * still gives three ids, and 0 gives none.
	 */
	private void setGiveWay(int answerNum, int btnsSize) {

		giveWay = answerNum;

		indicatorIds.clear ();

		for (int i = 1; i <= btnsSize; i++) {

			if (i == 1) indicatorIds.add (10);
			if (i == 2) indicatorIds.add (11);
			if (i == 3) indicatorIds.add (12);
		}
	}

	private void loadLevel(FloatArray levels, int levelIndex) {

		int selectedLevel = levelSelector.payload;

		// A positive payload from the settings replaces the list, which makes stepCount 1. A
		// payload of 0 means none was chosen, so index 0 cannot be forced this way.
		if (selectedLevel > 0) {

			// a level chosen in the settings replaces the level list
			levels = new FloatArray ();
			levels.add (selectedLevel);

		} else {

			// Only a null level list falls back to the default level from AppSettings.
			try {
				selectedLevel = (int) levels.get (levelIndex);
			} catch (NullPointerException exception) {
				selectedLevel = Integer.parseInt (AppSettings.INSTANCE.getDefaultLevel ());
			}
		}

		if (category.equals (Assets.INSTANCE.regularTheme)) {

			loadLevelFile (selectedLevel, "json_regulated_inters_levels/", LevelNames.levelsRegulatedInters);

		} else if (category.equals (Assets.INSTANCE.unregEquivTheme)) {

			loadLevelFile (selectedLevel, "json_unreg_equiv_inters_levels/", LevelNames.levelsUnregEquiv);

		} else if (category.equals (Assets.INSTANCE.unregUnequivTheme)) {

			loadLevelFile (selectedLevel, "json_unreg_unequiv_inters_levels/", LevelNames.levelsUnregUnequiv);

		} else if (category.equals (Assets.INSTANCE.pointsmanTheme)) {

			loadLevelFile (selectedLevel, "json_pointsman_levels/", LevelNames.levelsPointsman);

		} else if (category.equals (Assets.INSTANCE.startMovingTheme)) {

			loadLevelFile (selectedLevel, "json_start_moving_levels/", LevelNames.levelsStartMoving);

		} else if (category.equals (Assets.INSTANCE.favorTheme)) {

			// The all category reads level names from the settings' favor list instead of
			// LevelNames.
			Array<String> favorNameList = levelSelector.deserializeList (levelSelector.favorLevelsNamesList);

			String[] selectedLevels = new String[favorNameList.size];

			for (int i = 0; i < favorNameList.size; i++) {

				selectedLevels[i] = favorNameList.get (i);
			}

			loadLevelFile (selectedLevel, "json_all_levels/", selectedLevels);

		} else if (isSpecialCategory (category)) {

			Array<String> levelNames = levelSelector.deserializeList (levelSelector.getErrorNames (category));

			String[] selectedLevels = new String[levelNames.size];

			for (int i = 0; i < levelNames.size; i++) {

				selectedLevels[i] = levelNames.get (i);
				Gdx.app.log (TAG, "i = " + i);
			}

			loadLevelFile (selectedLevel, "json_all_levels/", selectedLevels);

		} else {

			loadLevelFile (selectedLevel, "json_all_levels/", LevelNames.levelsAll);
		}

		// In mode 1 the camera starts at the file's coordinates. Otherwise it is offset from the
		// first car, which needs the level to have at least one car.
		if (mode == 1) {

			view.setZoom (initialSpeed);
			view.setCameraPosition (startX, startY);

			if (hasMarker) view.setTarget (new SimpleActor (startX, startY));

		} else {

			view.setZoom (initialSpeed);
			if (hasMarker) view.setTarget (new SimpleActor (startX, startY));
			view.setCameraPosition (firstCar.position.x - offsetX, firstCar.position.y - offsetY);
		}

		// draw and update loop over these counts rather than the live list sizes, so items added
		// to the lists later are skipped.
		carCount = cars.size;
		landmarkCount = landmarks.size;
		decorationCount = decorations.size;
		// The default level that stands in for a null list is the only step.
		stepCount = levels == null ? 1 : levels.size;
	}

	private boolean isSpecialCategory(String category) {

		boolean isSpecial = category.equals (Assets.INSTANCE.errorRegularTheme);
		if (category.equals (Assets.INSTANCE.errorUnregEquivTheme)) isSpecial = true;
		if (category.equals (Assets.INSTANCE.errorUnregUnequivTheme)) isSpecial = true;
		if (category.equals (Assets.INSTANCE.errorPointsmanTheme)) isSpecial = true;
		if (category.equals (Assets.INSTANCE.errorStartMovingTheme)) isSpecial = true;

		return isSpecial;
	}

	/**
	 * A level number outside categoryNames, including a negative one, falls back to the first
	 * name. An empty array throws from that fallback as well.
	 */
	private void loadLevelFile(int selectedLevel, String levelsPack, String[] categoryNames) {

		String levelNumber;

		try {

			levelNumber = categoryNames[selectedLevel];
		} catch (ArrayIndexOutOfBoundsException e) {

			levelNumber = categoryNames[0];
		}

		StringBuilder levelPath;

		LevelLoader loader;

		levelPath = new StringBuilder ();

		// For example, index 0 of the regulated pack builds
		// "json_regulated_inters_levels/level_1.13.json".
		levelPath.append (levelsPack).append ("level_").append (levelNumber).append (".json");

		loader = new LevelLoader ();

		loader.loadFile (levelPath.toString ());

		situation = loader.getExamTicketNumber ();
		theme = loader.getLevelTheme ();
		info.append ("\nДорожная ситуация: " + situation + "\nТема:" + theme);


		String assetPath = loader.getRoadMapName ();

		AssetManager aManager = Assets.INSTANCE.assetManager;
		aManager.load (assetPath, TiledMap.class);
		// finishLoading blocks until the map is loaded, so get can return it right away.
		aManager.finishLoading ();
		map = aManager.get (assetPath);


		Array<TrafficVehicle> resCars = loader.buildCars (world, map, gameController);
		int length = resCars.size;

		// Car i receives the action sets at loader index i, so both lists must follow the same
		// order.
		for (int i = 0; i < length; i++) {

			TrafficVehicle aCar = resCars.get (i);
			if (i == 0) firstCar = aCar;
			aCar.setActionLists (loader.getCarActionSets (i));
			aCar.startMoving ();
			cars.add (aCar);
		}

		//@formatter:off
		Array<TrapSprite> resLandmarks = loader.buildTrafficLights ();

		// A null result from the loader leaves that list empty.
		if (resLandmarks != null) {

			int numOfLandmarks = resLandmarks.size;

			for (int i = 0; i < numOfLandmarks; i++) {

				TrapSprite aSprite = resLandmarks.get (i);
				landmarks.add (aSprite);
			}
		}

		Array<SignActor> resDecorations = loader.buildRoadSigns ();

		if (resDecorations != null) {

			int numOfDecorations = resDecorations.size;

			for (int i = 0; i < numOfDecorations; i++) {

				SignActor aSign = resDecorations.get (i);
				decorations.add (aSign);
			}
		}

		Array<TrajectoryPreview> resSignals = loader.buildTrajectories ();

		if (resSignals != null) {

			int numOfSignals = resSignals.size;

			for (int i = 0; i < numOfSignals; i++) {

				TrajectoryPreview actor = resSignals.get (i);
				signals.add (actor);
			}
		}

		int btnsCount = loader.getBtnsCount ();
		int answerIndex = loader.getRightAnswerIndex ();

		mode = loader.getGameType ();

		if (mode != 1) setGiveWay (answerIndex, btnsCount);

		speed = loader.getGiveWayValue ();

		subtitle = loader.getPlayersTask ();
		description.append (loader.getRightAnswerDescr ());

		initialSpeed = loader.getCamZoom ();
		startX = loader.getCamPosX ();
		startY = loader.getCamPosY ();
		offsetX = loader.getCamOffsetX ();
		offsetY = loader.getCamOffsetY ();
		hasMarker = loader.hasCamTarget ();

		// carNames and carTypes follow the order of cars, index for index.
		for (int i = 0; i < cars.size; i++) {

			int index = i;

			TrafficVehicle trafficUser = cars.get (index);
			carNames.add (trafficUser.getPathPoints ());
			carTypes.add (trafficUser.getType ());
		}
	}

	public Array<Integer> getIndicatorIds() {
		return indicatorIds;
	}

	public StringBuilder getInfo() {
		return info;
	}

	public int getMode() {
		return mode;
	}

	public float getSpeed() {
		return speed;
	}

	public String getTheme() {
		return theme;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public StringBuilder getDescription() {
		return description;
	}

	public int getGiveWay() {
		return giveWay;
	}

	public TiledMap getMap() {
		return map;
	}

	//Main Draw method

	public void draw(SpriteBatch batch) {

		// Signals are drawn first, so cars, landmarks and decorations appear over them.
		// Decorations come last and cover the rest.
		if (drawSignals) {

			for (int i = 0; i < signals.size; i++) {
				signals.get (i).draw (batch);
			}
		}
		for (int i = 0; i < carCount; i++) {
			cars.get (i).drawVehicle (batch);
		}

		for (int i = 0; i < landmarkCount; i++) {

			landmarks.get (i).draw (batch);
		}

		for (int i = 0; i < decorationCount; i++) {

			decorations.get (i).draw (batch);
		}
	}

	public void setDrawSignals(boolean drawSignals) {

		this.drawSignals = drawSignals;
	}

	public void update(float delta) {

		// Only cars and landmarks are updated; decorations and signals are not.
		for (int i = 0; i < carCount; i++) {
			cars.get (i).update (delta);
		}

		for (int i = 0; i < landmarkCount; i++) {

			landmarks.get (i).update (delta);
		}

	}
}
