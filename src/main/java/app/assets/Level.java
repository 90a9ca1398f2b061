/*
 * Builds one playable level from a JSON level file and then draws and steps its contents. The
 * constructor loads settings and calls initLists, which calls loadLevel. loadLevel picks a level
 * number and a level-name table by category. loadLevelFile reads the file through LevelLoader,
 * loads the tiled map and fills the car, traffic light, road sign and trajectory lists, along with
 * answers, texts and camera values. Camera placement and the cached counts come last, because they
 * need the loaded data. The public lists and setDrawTrajectories are used by CollisionListener
 * while the level runs.
 */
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
import app.traffic.TrafficLight;
import app.traffic.TrajectoryPreview;

/**
 * Loads one level file and holds the cars, traffic lights, road signs and trajectories built from
 * it, then draws and updates them each frame.
 */
public class Level {

	/**
	 * Log tag used when listing error-category level names.
	 */
	public static final String TAG = "c";
	private World world;

	public String situation;
	private String theme;
	private String subtitle;
	private StringBuilder description;
	private int rightAnswer;
	private int gameType;
	private boolean hasCamTarget;
	private boolean drawTrajectories;
	private float camZoom;
	private float camPosX;
	private float camPosY;
	private float camOffsetX;
	private float camOffsetY;

	//DATA & OBJECTS
	public int levelIndex;
	private String category;
	private Array<Integer> answerIds;
	private float giveWayValue;
	private StringBuilder info;

	private TrafficVehicle firstCar;
	//@formatter:off
	public Array<TrafficVehicle> cars;
	public Array<TrafficLight> trafficLights;
	public Array<SignActor> roadSigns;
	private Array<TrajectoryPreview> trajectories;

	/**
	 * Set at the end of loadLevel; draw and update loop only up to these, so items added to the
	 * lists later are not drawn or updated.
	 */
	private int trafficLightCount;
	private int carCount;
	private int roadSignCount;
	//@formatter:on

	//Helpers
	private CameraFollower cameraFollower;
	private GameLevel gameController;
	private GameSettings settings;
	//Storage
    public Array carPaths;
	public Array<Integer> carSequence;
	//Map
	public TiledMap map;

	//@formatter:off
	public int    stepCount;
	//@formatter:on

	public Level(World world, GameLevel controller, FloatArray levels, String category, int level, CameraFollower cameraFollower) {
		this.world = world;
		this.gameController = controller;
		this.category = category;
		this.levelIndex = level;
		this.cameraFollower = cameraFollower;
		this.settings = GameSettings.INSTANCE;
		// Settings must be loaded before initLists, because loadLevel reads settings.payload.
		settings.load ();
		initLists (levels);

	}

	/**
	 * The collections have to exist before loadLevel, which appends to them.
	 */
	private void initLists(FloatArray levels) {

		cars = new Array<TrafficVehicle> ();
		trafficLights = new Array<TrafficLight> ();
		roadSigns = new Array<SignActor> ();
		trajectories = new Array<TrajectoryPreview> ();

		carPaths = new Array<String> (1);
		carSequence = new Array<Integer> ();

		answerIds = new Array<Integer> ();

		description = new StringBuilder ();
		info = new StringBuilder ();

		loadLevel (levels, levelIndex);

	}

	/**
	 * Each button gets an id from 10 upward, capped at three. For example, btnsSize 2 gives [10,
	 * 11], and 5 gives [10, 11, 12].
	 */
	private void setAnswers(int answerNum, int btnsSize) {

		rightAnswer = answerNum;

		answerIds.clear ();

		for (int i = 1; i <= btnsSize; i++) {

			if (i == 1) answerIds.add (10);
			if (i == 2) answerIds.add (11);
			if (i == 3) answerIds.add (12);
		}
	}

	private void loadLevel(FloatArray levels, int levelIndex) {

		// A positive payload overrides both the passed list and levelIndex.
		int selectedLevel = settings.payload;

		if (selectedLevel > 0) {

			// a level chosen in the settings replaces the level list
			levels = new FloatArray ();
			levels.add (selectedLevel);

		} else {

			try {
				// For example, levels [4, 7] with levelIndex 1 select level 7. A null list causes
				// the NullPointerException, and the app's default level is used instead.
				selectedLevel = (int) levels.get (levelIndex);
			} catch (NullPointerException exception) {
				selectedLevel = Integer.parseInt (AppSettings.INSTANCE.getDefaultLevel ());
			}
		}

		// The category picks the JSON folder and the name table; selectedLevel is then an index
		// into that table.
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

			// Favourite levels come from a serialized name list in settings and load from the
			// all-levels folder.
			Array<String> favorNameList = settings.deserializeList (settings.favorLevelsNamesList);

			String[] selectedLevels = new String[favorNameList.size];

			for (int i = 0; i < favorNameList.size; i++) {

				selectedLevels[i] = favorNameList.get (i);
			}

			loadLevelFile (selectedLevel, "json_all_levels/", selectedLevels);

		} else if (isSpecialCategory (category)) {

			// Error-review categories load the level names stored for that category.
			Array<String> levelNames = settings.deserializeList (settings.getErrorNames (category));

			String[] selectedLevels = new String[levelNames.size];

			for (int i = 0; i < levelNames.size; i++) {

				selectedLevels[i] = levelNames.get (i);
				Gdx.app.log (TAG, "i = " + i);
			}

			loadLevelFile (selectedLevel, "json_all_levels/", selectedLevels);

		} else {

			loadLevelFile (selectedLevel, "json_all_levels/", LevelNames.levelsAll);
		}

		// In game type 1 the camera starts at the file's coordinates. Otherwise it is offset from the
		// first car, which needs the level to have at least one car.
		if (gameType == 1) {

			cameraFollower.setZoom (camZoom);
			cameraFollower.setCameraPosition (camPosX, camPosY);

			if (hasCamTarget) cameraFollower.setTarget (new SimpleActor (camPosX, camPosY));

		} else {

			cameraFollower.setZoom (camZoom);
			if (hasCamTarget) cameraFollower.setTarget (new SimpleActor (camPosX, camPosY));
			cameraFollower.setCameraPosition (firstCar.position.x - camOffsetX, firstCar.position.y - camOffsetY);
		}

		// Counts are fixed here, after all loading.
		carCount = cars.size;
		trafficLightCount = trafficLights.size;
		roadSignCount = roadSigns.size;
		// The default level that stands in for a null list is the only step.
		stepCount = levels == null ? 1 : levels.size;
	}

	/**
	 * Returns true if the category is any of the five error themes.
	 */
	private boolean isSpecialCategory(String category) {

		boolean isSpecial = category.equals (Assets.INSTANCE.errorRegularTheme);
		if (category.equals (Assets.INSTANCE.errorUnregEquivTheme)) isSpecial = true;
		if (category.equals (Assets.INSTANCE.errorUnregUnequivTheme)) isSpecial = true;
		if (category.equals (Assets.INSTANCE.errorPointsmanTheme)) isSpecial = true;
		if (category.equals (Assets.INSTANCE.errorStartMovingTheme)) isSpecial = true;

		return isSpecial;
	}

	/**
	 * Resolves selectedLevel to a file name. For example, index 3 in a table whose fourth entry is
	 * "12", with pack "json_all_levels/", gives "json_all_levels/level_12.json". An index past the
	 * table falls back to the first name.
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

		levelPath.append (levelsPack).append ("level_").append (levelNumber).append (".json");

		loader = new LevelLoader ();

		loader.loadFile (levelPath.toString ());

		situation = loader.getExamTicketNumber ();
		theme = loader.getLevelTheme ();
		// The text is appended, not replaced, since info is created once in initLists.
		info.append ("\nДорожная ситуация: " + situation + "\nТема:" + theme);


		String assetPath = loader.getRoadMapName ();

		AssetManager aManager = Assets.INSTANCE.assetManager;
		aManager.load (assetPath, TiledMap.class);
		// finishLoading blocks until the map is ready, so the get on the next line succeeds and
		// the loader can build bodies on it.
		aManager.finishLoading ();
		map = aManager.get (assetPath);


		// Cars are built against this world and map; each takes the action sets at its own index
		// and starts moving at once.
		Array<TrafficVehicle> resCars = loader.buildCars (world, map, gameController);
		int length = resCars.size;

		for (int i = 0; i < length; i++) {

			TrafficVehicle aCar = resCars.get (i);
			if (i == 0) firstCar = aCar;
			aCar.setActionLists (loader.getCarActionSets (i));
			aCar.startMoving ();
			cars.add (aCar);
		}

		//@formatter:off
		Array<TrafficLight> resTrafficLights = loader.buildTrafficLights ();

		// Traffic lights, signs and trajectories may come back null and are then skipped; cars are
		// used without such a check.
		if (resTrafficLights != null) {

			int numOfTrafficLights = resTrafficLights.size;

			for (int i = 0; i < numOfTrafficLights; i++) {

				TrafficLight aLight = resTrafficLights.get (i);
				trafficLights.add (aLight);
			}
		}

		Array<SignActor> resRoadSigns = loader.buildRoadSigns ();

		if (resRoadSigns != null) {

			int numOfRoadSigns = resRoadSigns.size;

			for (int i = 0; i < numOfRoadSigns; i++) {

				SignActor aSign = resRoadSigns.get (i);
				roadSigns.add (aSign);
			}
		}

		Array<TrajectoryPreview> resTrajectories = loader.buildTrajectories ();

		if (resTrajectories != null) {

			int numOfTrajectories = resTrajectories.size;

			for (int i = 0; i < numOfTrajectories; i++) {

				TrajectoryPreview actor = resTrajectories.get (i);
				trajectories.add (actor);
			}
		}

		int btnsCount = loader.getBtnsCount ();
		int answerIndex = loader.getRightAnswerIndex ();

		// gameType is set here, and loadLevel uses it after this returns to place the camera.
		gameType = loader.getGameType ();

		// Game type 1 has no answer buttons, so answers are set only for the other types.
		if (gameType != 1) setAnswers (answerIndex, btnsCount);

		giveWayValue = loader.getGiveWayValue ();

		subtitle = loader.getPlayersTask ();
		description.append (loader.getRightAnswerDescr ());

		// Camera values are only stored here; loadLevel applies them after the method returns.
		camZoom = loader.getCamZoom ();
		camPosX = loader.getCamPosX ();
		camPosY = loader.getCamPosY ();
		camOffsetX = loader.getCamOffsetX ();
		camOffsetY = loader.getCamOffsetY ();
		hasCamTarget = loader.hasCamTarget ();

		// carPaths and carSequence follow the order of cars, index for index.
		for (int i = 0; i < cars.size; i++) {

			TrafficVehicle trafficUser = cars.get (i);
			carPaths.add (trafficUser.getPathPoints ());
			carSequence.add (trafficUser.getSequenceIndex ());
		}
	}

	public Array<Integer> getAnswerIds() {
		return answerIds;
	}

	public StringBuilder getInfo() {
		return info;
	}

	public int getGameType() {
		return gameType;
	}

	public float getGiveWayValue() {
		return giveWayValue;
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

	public int getRightAnswer() {
		return rightAnswer;
	}

	public TiledMap getMap() {
		return map;
	}

	//Main Draw method

	public void draw(SpriteBatch batch) {

		// Trajectories are drawn first, so cars, traffic lights and road signs appear over them.
		// Road signs come last and cover the rest.
		if (drawTrajectories) {

			// drawTrajectories starts false, so trajectories appear only after
			// setDrawTrajectories(true), for example from a show_trajectory check point.
			for (int i = 0; i < trajectories.size; i++) {
				trajectories.get (i).draw (batch);
			}
		}
		for (int i = 0; i < carCount; i++) {
			cars.get (i).drawVehicle (batch);
		}

		for (int i = 0; i < trafficLightCount; i++) {

			trafficLights.get (i).draw (batch);
		}

		for (int i = 0; i < roadSignCount; i++) {

			roadSigns.get (i).draw (batch);
		}
	}

	/**
	 * Called by CollisionListener for the hide_trajectory and show_trajectory check points.
	 */
	public void setDrawTrajectories(boolean drawTrajectories) {

		this.drawTrajectories = drawTrajectories;
	}

	public void update(float delta) {

		// Only cars and traffic lights are updated; road signs and trajectories are not.
		for (int i = 0; i < carCount; i++) {
			cars.get (i).update (delta);
		}

		for (int i = 0; i < trafficLightCount; i++) {

			trafficLights.get (i).update (delta);
		}

	}
}
