/*
 * Runs one playable level. It owns the Box2D world, the Level built from the map, the camera
 * follower and the settings, and it also serves as the input processor. init clears every flag,
 * rebuilds the world and the level, and adds the map's check point bodies; update then steps the
 * world and the level each frame and decides the outcome. In game type 1 the player taps stopped
 * vehicles, and each tap starts a vehicle and records its sequence index, so the recorded order
 * can be checked against the level's order. In game type 2 the answer id given to setAnswer is
 * checked once action mode is on. Every verdict, and every accident, first waits out the shared
 * timeLeft before it pauses the level and sets the result flags.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.ai.steer.behaviors.FollowPath;
import com.badlogic.gdx.ai.steer.utils.paths.LinePath;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FloatArray;

import app.game.CameraFollower;
import app.game.GameSettings;
import app.progress.ScreenTransitionGame;
import app.traffic.TrafficVehicle;
import app.steering.SteeringAgent;

/**
 * GameLevel class manages game state, world, and level.
 */
public class GameLevel extends InputAdapter implements Disposable
{
    /**
     * Used as the tag for each log line written by this class.
     */
    private static final String TAG = "f";

    private String levelType;
    public World world;
    private MapBodyBuilder bodyBuilder;
    public Level level;
    /**
     * Overwritten on each touch down, and on touch up by the first pointer.
     */
    public Vector3 screenTouch = new Vector3();
    public Vector3 worldTouch = new Vector3();

    int counter = 0;

    public CameraFollower cameraFollower;

    private Rectangle bounds = new Rectangle();
    /**
     * Receives the intersection polygon from Intersector.intersectPolygons; only the true or false
     * result is used here.
     */
    private Polygon overlap = new Polygon();
    public Polygon touchArea;
    /**
     * Sequence indexes of vehicles, in the order the player started them; compared with
     * level.carSequence in update.
     */
    private Array answers;
    public int gameType;
    public int levelNumber;
    public GameSettings config;


    public boolean gameOver;
    public boolean levelCompleted;
    public boolean levelFailed;

    private boolean accident;
    /**
     * Seconds to wait before a verdict, set to 2 by init. The accident, type 1 and type 2
     * countdowns all share it, and each runs only while it is above 0, so only the first one to
     * run it out takes effect.
     */
    private float timeLeft;
    private boolean paused;
    /**
     * Set by setAnswer, compared by isCorrectAction, and checked for the value 2 in moveRoadUsers.
     */
    private int answerId;
    private boolean actionMode;
    private boolean actionActive;
    /**
     * Read by advanceRoadUsers, which acts only once the value reaches 1.
     */
    public float progress;


    private ScreenTransitionGame game;
    private FloatArray levelOrder;

    /**
     * Static, so it is shared by every GameLevel; update calls init at the end of the frame in
     * which it is set, and init clears it.
     */
    public static boolean resetRequested;


    /**
     * Runs init at once, so the world, level and settings exist when construction ends. The same
     * level order is passed to every later init, so a reset rebuilds the same level.
     */
    public GameLevel(ScreenTransitionGame game, FloatArray levelOrder, int levelNumber)
    {
        this.levelNumber = levelNumber;
        this.game = game;
        this.levelOrder = levelOrder;
        init();
    }


    private boolean isCorrectAction()
    {
        return answerId == level.getRightAnswer();
    }

    /**
     * Array.equals compares element by element in order. The answer counts as right only when
     * vehicles were started in exactly the order of level.carSequence.
     */
    private boolean matchesAnswers(Array givenAnswerList) { return givenAnswerList.equals(answers); }

    /**
     * The 0.05 s prediction time, 2.1 deceleration radius and 0.5 arrival tolerance are in the
     * world units the paths have after loadPath divides them by 36.
     */
    private FollowPath createFollowPath(SteeringAgent agent, LinePath path, float pathOffset)
    {
        FollowPath followPath = new FollowPath<>(agent , path, pathOffset)
                .setPredictionTime(0.05f)
                .setDecelerationRadius(2.1f)
                .setArrivalTolerance(0.5f);
        return followPath;
    }

    /**
     * Builds a LinePath from the point objects of the named map layer, in layer order, taking each
     * object's x and y properties.
     */
    private LinePath loadPath (TiledMap tiledMap, String pathLayerName, boolean isLoopback)
    {
        MapLayer pathLayer = tiledMap.getLayers().get (pathLayerName);
        Array <Vector2> points = new Array<Vector2>();

        try {
            int numObjects = pathLayer.getObjects().getCount();
            for (int index = 0; index < numObjects; index ++) {

                MapObject pathPoint = pathLayer.getObjects().get(index);
                Vector2 vector2 = new Vector2 (pathPoint.getProperties().get("x", Float.class), pathPoint.getProperties().get("y",Float.class));
                // Dividing by 36 matches the 36 used by MapBodyBuilder and the 1/36 map render
                // scale; for example, a point at (72, 108) becomes (2, 3).
                vector2.set(vector2.x / 36f, vector2.y / 36f);
                points.add(vector2);
            }
            return new LinePath <Vector2> (points, isLoopback);
        } catch (NullPointerException nullPointerException){
            return null;
        }
    }

    /**
     * The game type is cached here, and touchDown and update read this cached value.
     */
    private void loadLevel(FloatArray points)
    {
        // Level is handed the world and the camera follower, so init must create both before this
        // call.
        level = new Level(world, this, points, levelType, levelNumber, cameraFollower);
        counter = 0;
        gameType = level.getGameType();
    }

    private void log(String message)
    {
        Gdx.app.log(TAG, message);
    }

    private void checkCollisions(float touchX, float touchY)
    {
        // The square's origin is its centre, so subtracting the origin centres it on the touch; a
        // touch at (3, 4) places its corners at (2.5, 3.5) and (3.5, 4.5).
        touchArea.setPosition(touchX - touchArea.getOriginX(), touchY - touchArea.getOriginY());

        for(int x = 0; x < level.cars.size; x++)
        {
            TrafficVehicle trafficVehicle = level.cars.get(x);
            // Every vehicle is tested, so one tap can start several vehicles if their bounds all
            // overlap the square.
            if(Intersector.intersectPolygons(trafficVehicle.getBounds(), touchArea, overlap))
            {
                // Taps on a vehicle that is moving or yielding, and any tap while paused, record
                // nothing, so repeated taps on a moving vehicle add no further entries.
                if(!trafficVehicle.isYielding() && !trafficVehicle.isMoving() && !paused)
                {
                    trafficVehicle.startMoving();
                    answers.add(trafficVehicle.getSequenceIndex());
                }
            }
        }
    }

    @Override
    public void dispose()
    {
        // config is assigned by init, which the constructor runs, so it is set by the time dispose
        // is called.
        if(world != null) world.dispose();
        config.save();
    }


    public boolean isActionMode()
    {
        return this.actionMode;
    }

    public boolean isActionActive()
    {
        return this.actionActive;
    }

    private TrafficVehicle selectedUser;

    /**
     * Starts every vehicle. With answer id 2 the selected vehicle also signals right and follows the
     * looping "stop_side_path", so setSelectedUser must have been called first.
     */
    public void moveRoadUsers()
    {
        for(int x = 0; x < level.cars.size; x++)
        {
            TrafficVehicle trafficVehicle = level.cars.get(x);
            trafficVehicle.startMoving();

            Gdx.app.log(TAG, "moveAllRoadUsers()");
        }

        if(answerId == 2)
        {
            this.selectedUser.setRightSignal(true);

            // The path is read from the map again on each call.
            LinePath<Vector2> pathOne = loadPath (level.map, "stop_side_path", true);

            SteeringAgent agent = selectedUser.getAgent();
            // In FollowPath, the offset of 1.5 is the distance ahead along the path at which the
            // agent places its target.
            FollowPath followPath = createFollowPath(agent, pathOne, 1.5f);
            agent.setSteeringBehavior(followPath);

        }

    }


    public void advanceRoadUsers()
    {
        // Does nothing until progress reaches 1; from then on, each call starts every vehicle
        // again.
        if(progress >= 1)
        {
            for (int x = 0; x < level.cars.size; x++) {
                TrafficVehicle trafficVehicle = level.cars.get(x);
                trafficVehicle.startMoving();
            }
        }
    }

    public void init()
    {
        // Every flag is cleared first, resetRequested included, so a reset request is consumed by
        // this call.
        resetRequested = false;
        actionMode = false;
        gameOver = false;
        levelCompleted = false;
        levelFailed = false;
        paused = false;
        actionActive = false;

        config = GameSettings.INSTANCE;
        // Settings are reloaded on each init, and levelType is read from them before loadLevel
        // uses it.
        config.load();
        levelType = config.levelType;

        cameraFollower = new CameraFollower();

        // A 1 by 1 square in world units, with its origin at its centre so that checkCollisions
        // can centre it on a touch.
        touchArea = new Polygon(new float[] {0, 0, 0, 1, 1, 1, 1, 0});
        touchArea.setOrigin(0.5f, 0.5f);

        // Box2D's native code has to be loaded before the first World is created.
        Box2D.init();

        // The previous world is released before a new one replaces it, so a reset does not keep
        // the old bodies.
        if(world != null) world.dispose();
        // Zero gravity; the second argument lets resting bodies sleep.
        world = new World(new Vector2(0, 0), true);

        timeLeft = 2;

        // A fresh list, so taps made before a reset are not counted.
        answers = new Array();
        accident = false;

        loadLevel(this.levelOrder);

        CollisionListener collisionListener = new CollisionListener(this, cameraFollower);
        world.setContactListener(collisionListener);

        bodyBuilder = new MapBodyBuilder(
                world, 36f, Gdx.files.internal("box2d_scene/materials.json"), 0);

        // Bodies come from the map's check_points layer, so the level has to be loaded first; the
        // 36 divisor above keeps them in the same units as loadPath's paths.
        bodyBuilder.buildBodies(level.getMap(),"check_points");
    }


    public void setAccident(boolean crashed)
    {
        this.accident = crashed;
    }


    @Override
    public boolean keyDown(int keycode)
    {
        // Back and Space are consumed by returning true, but they are only logged.
        if(keycode == Input.Keys.BACK)
        {
            Gdx.app.log(TAG, "back btn pressed");
            return true;
        }

        if(keycode == Input.Keys.SPACE)
        {
            Gdx.app.log(TAG, "space btn pressed");
            return true;
        }

        return false;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        // Reset game world
        if(keycode == Input.Keys.R)
        {
            // Returning false afterwards leaves the R key for any other input processor.
            init();
        }

        return false;
    }

    /**
     * Vehicles receive the answer id minus 10, so answer 11 selects action list 1. isCorrectAction
     * compares the unchanged id with level.getRightAnswer().
     */
    public void setAnswer(int answerId)
    {
        this.answerId = answerId;

        for(int x = 0; x < level.cars.size; x++)
        {
            TrafficVehicle trafficVehicle = level.cars.get(x);
            trafficVehicle.selectActionList(answerId - 10);
        }
    }

    public void setPaused(boolean isPaused)
    {
        this.paused = isPaused;
    }

    public void setActionMode(boolean actionMode)
    {
        this.actionMode = actionMode;
    }

    public void setSelectedUser(TrafficVehicle selectedUser)
    {
        this.selectedUser = selectedUser;
    }

    public void setActionActive(boolean isActive)
    {
        // Ignored once action mode is on, so actionActive keeps the value it had when action mode
        // was switched on.
        if(!isActionMode())
        {
            this.actionActive = isActive;
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        // Vehicles are picked only in game type 1 and only by the first pointer.
        if(gameType == 1 && pointer == 0)
        {
            screenTouch.set(screenX, screenY, 0);
            // GameRenderer.unprojectTouch uses the renderer's static camera, so a GameRenderer
            // must exist before touches arrive.
            worldTouch = GameRenderer.unprojectTouch(screenTouch);

            checkCollisions(worldTouch.x, worldTouch.y);
        }
        // The touch is converted again for every pointer and game type, so worldTouch follows the
        // latest touch even when no vehicle was checked.
        screenTouch.set(screenX, screenY, 0);
        worldTouch = GameRenderer.unprojectTouch(screenTouch);
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        // On release the touch square is moved to (-10, -10); checkCollisions places it again on
        // the next tap.
        touchArea.setPosition(-10, -10);
        if(pointer == 0) screenTouch.set(screenX, screenY, 0);
        return true;
    }


    public void update(float deltaTime)
    {
        // The camera follower keeps running while paused.
        cameraFollower.update(deltaTime);

        if(!paused)
        {
            // Step world
            world.step(deltaTime,6, 2);

            level.update(deltaTime);

            if(accident)
            {
                // Once an accident is flagged, the countdown runs out and ends the game; for
                // example, timeLeft at 0.01 and a frame of 0.0167 give -0.0067, which sets
                // gameOver and pauses.
                if(timeLeft > 0)
                {
                    timeLeft -= deltaTime;

                    if(timeLeft < 0)
                    {
                        log("Game Over! Accident");
                        gameOver = true;
                        // While paused, the world does not step and no countdown runs; only the
                        // camera follower and the reset check still run.
                        setPaused(true);
                    }
                }
            }
            else
            {
                // Game type 1 is judged only after the answer count equals the vehicle count, and then
                // after timeLeft runs out.
                if(gameType == 1 &&  answers.size == level.cars.size)
                {
                    if(timeLeft > 0)
                    {
                        timeLeft -= deltaTime;

                        if(timeLeft < 0)
                        {
                            // For example, taps recorded as [2, 0, 1] pass only if carSequence is
                            // also [2, 0, 1].
                            if(matchesAnswers(level.carSequence))
                            {
                                log("Level Complete! Right answer!");
                                levelCompleted = true;
                            }
                            else
                            {
                                log("Game Over! Wrong answer!");
                                levelFailed = true;
                            }
                            setPaused(true);
                        }
                    }
                }

                // Game type 2 judges the chosen answer once action mode is on.
                if(gameType == 2 && actionMode)
                {
                    if(timeLeft > 0)
                    {
                        timeLeft -= deltaTime;

                        if(timeLeft < 0)
                        {
                            if(isCorrectAction())
                            {
                                log("Level Complete! Right answer! Action type game.");
                                levelCompleted = true;
                            }
                            else
                            {
                                log("Game Over! Wrong answer! Action type game.");
                                levelFailed = true;
                            }
                            setPaused(true);
                        }
                    }
                }
            }

        }

        // Checked outside the paused block, so a reset request is honoured even while the level is
        // paused.
        if (resetRequested) {
            init();
        }

    }
}
