/*
 * Checks game rules against the real game, started through Device with its assets loaded. Each
 * test reaches the GameSettings singleton, builds GameLevels from saved settings and a level
 * order, and drives them by fixed 60 Hz updates or by Box2D sensor contacts. Tests also cover
 * LevelLoader's defaults, MapBodyBuilder's map-to-body conversion and a SteeringAgent following a
 * path. Stored settings are cleared after each test so they cannot leak into the next one.
 */
package com.va.crossroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.steer.behaviors.FollowPath;
import com.badlogic.gdx.ai.steer.utils.paths.LinePath;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.assets.Assets;
import app.assets.GameLevel;
import app.assets.LevelNames;
import app.assets.MapBodyBuilder;
import app.game.GameSettings;
import app.level.LevelLoader;
import app.steering.SteeringAgent;
import app.traffic.TrafficVehicle;
import core.AppSettings;

/** The rules the jobs rest on, on the running game with its assets loaded. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private GameSettings settings;
    private final Assets assets = Assets.INSTANCE;

    @Before
    public void start() {
        // The game has to run for a while before GameSettings.INSTANCE and the assets are ready to
        // use.
        new Device().frames(200);
        settings = GameSettings.INSTANCE;
    }

    @After
    public void clearSettings() throws ReflectiveOperationException {
        Device.clearSettings();
    }

    @Test
    public void settingsMapThemesToTheirListsAndKeepStoredKeys() {
        // An error name added under the plain theme lands in the error theme's list, stored
        // serialized as a string.
        settings.addErrorName(new Array<>(), assets.unregUnequivTheme, "5.1");
        String stored = settings.getErrorNames(assets.errorUnregUnequivTheme);
        assertEquals(Array.with("5.1"), settings.deserializeList(stored));
        assertEquals(assets.errorUnregUnequivTheme, settings.getErrorIndexKey(assets.unregUnequivTheme));
        assertEquals(assets.unregUnequivTheme, settings.getThemeKeyForErrorKey(assets.errorUnregUnequivTheme));
        // Setting names under the plain theme leaves the error list untouched; only the error
        // theme key writes it.
        settings.setErrorNames(Array.with("x"), assets.unregUnequivTheme);
        assertEquals(stored, settings.errorUnregUnequivNamesList);
        settings.setErrorNames(Array.with("x"), assets.errorUnregUnequivTheme);
        assertEquals(Array.with("x"), settings.deserializeList(settings.errorUnregUnequivNamesList));
        assertTrue(settings.deserializeList("").isEmpty());

        // An index stored for the error pointsman theme does not show under the plain pointsman
        // theme. Unknown keys fall back to 0, "empty" and a non-empty names string.
        settings.setIndex(3, assets.errorPointsmanTheme);
        settings.setIndexList(assets.errorPointsmanTheme, "[1,0]");
        assertEquals(0, settings.getIndex(assets.pointsmanTheme));
        assertEquals(0, settings.getIndex("unknown"));
        assertEquals("empty", settings.getIndexList("unknown"));
        assertNotEquals("", settings.getErrorNames("unknown"));

        settings.musicVolume = 0.5f;
        settings.save();
        settings.errorUnregUnequivNamesList = "";
        // The list is cleared in memory before load, so the later asserts prove that load restored
        // the saved values.
        settings.load();
        assertEquals(3, settings.getIndex(assets.errorPointsmanTheme));
        assertEquals(Array.with("x"), settings.deserializeList(settings.errorUnregUnequivNamesList));
        assertEquals(0.3f, settings.musicVolume, 0.0001f);
        assertEquals("[1,0]", settings.getIndexList(assets.errorPointsmanTheme));
    }

    @Test
    public void loaderReadsGivenKeysAndDefaultsMissingOnes() {
        LevelLoader loader = new LevelLoader();
        // Keys present in the level file are read as given. Absent ones come back as -1 for
        // buttons, answer and give-way, 0 for the camera offset, no camera target and empty action
        // sets.
        loader.loadFile("json_regulated_inters_levels/level_1.13.json");
        assertEquals(1, loader.getGameType());
        assertEquals(14.5f, loader.getCamPosX(), 0);
        assertEquals(-1, loader.getBtnsCount());
        assertEquals(-1, loader.getRightAnswerIndex());
        assertEquals(-1, loader.getGiveWayValue(), 0);
        assertEquals(0, loader.getCamOffsetX(), 0);
        assertFalse(loader.hasCamTarget());
        assertTrue(loader.getCarActionSets(0).isEmpty());

        loader.loadFile("json_pointsman_levels/level_" + LevelNames.levelsPointsman[0] + ".json");
        assertEquals(2, loader.getGameType());
        assertEquals(2, loader.getBtnsCount());
        assertEquals(10, loader.getRightAnswerIndex());
        // A pointsman level without lights or trajectories gives null from both builders rather
        // than empty objects.
        assertNull(loader.buildTrafficLights());
        assertNull(loader.buildTrajectories());
        Array sets = loader.getCarActionSets(0);
        // Action sets nest three deep: set 1 holds lists of action names, and its first list
        // starts with right_turn_signal_on.
        assertEquals("right_turn_signal_on", ((Array) ((Array) sets.get(1)).get(0)).get(0));
    }

    /**
     * The theme is saved first so it is in storage before the GameLevel is built from AppSettings.
     */
    private GameLevel level(String theme, FloatArray order, int position) {
        settings.levelType = theme;
        settings.save();
        return new GameLevel(AppSettings.INSTANCE, order, position);
    }

    @Test
    public void levelReadsItsCategoryListAndFallsBackToFirstName() {
        settings.errorRegLevelsNamesList = settings.serializeList(Array.with("13.13", "1.13"));
        settings.favorLevelsNamesList = settings.serializeList(Array.with("15.13"));
        // With order [0,1] and position 1, entry 1 of the two-entry list ("1.13") is chosen. Order
        // value 7 lies past the list's end and falls back to its first name, "13.13".
        assertEquals("1.13", level(assets.errorRegularTheme, FloatArray.with(0, 1), 1).level.situation);
        assertEquals("13.13", level(assets.errorRegularTheme, FloatArray.with(7), 0).level.situation);
        assertEquals("15.13", level(assets.favorTheme, FloatArray.with(0), 0).level.situation);
        // The legacy theme indexes levelsAll directly by the order value, here 2.
        assertEquals(LevelNames.levelsAll[2], level(assets.themeLegacy, FloatArray.with(2), 0).level.situation);
        // With no order, the first regulated level is used with a single step.
        GameLevel noOrder = level(assets.regularTheme, null, 0);
        assertEquals(LevelNames.levelsRegulatedInters[0], noOrder.level.situation);
        assertEquals(1, noOrder.level.stepCount);
        // With payload 1, entry 1 is chosen even though the order's first value is 0. Payload is
        // then reset to -1 so the pointsman level is unaffected.
        settings.payload = 1;
        GameLevel chosen = level(assets.regularTheme, FloatArray.with(0, 2, 3), 0);
        assertEquals(LevelNames.levelsRegulatedInters[1], chosen.level.situation);
        assertEquals(1, chosen.level.stepCount);
        settings.payload = -1;
        GameLevel answers = level(assets.pointsmanTheme, FloatArray.with(0), 0);
        assertEquals(Array.with(10, 11), answers.level.getAnswerIds());
        assertEquals(2, answers.gameType);
    }

    private void run(GameLevel game, float seconds) {
        // Steps at 60 Hz until the float sum reaches the given time, so 1.5 s is about 90 updates.
        for (float t = 0; t < seconds; t += 1 / 60f) game.update(1 / 60f);
    }

    @Test
    public void answerIsJudgedTwoSecondsAfterActionStarts() {
        GameLevel right = level(assets.pointsmanTheme, FloatArray.with(0), 0);
        right.setActionMode(true);
        // The test expects isActionActive to read false right after this call.
        right.setActionActive(true);
        assertFalse(right.isActionActive());
        // Answer 10 matches the level's right answer index. It is still unjudged after 1.5 s, and
        // by 2.1 s the level is completed.
        right.setAnswer(10);
        run(right, 1.5f);
        assertFalse(right.levelCompleted);
        run(right, 0.6f);
        assertTrue(right.levelCompleted);
        GameLevel wrong = level(assets.pointsmanTheme, FloatArray.with(0), 0);
        wrong.setActionMode(true);
        // Answer 11 is wrong; after 2.1 s the level is failed and not completed.
        wrong.setAnswer(11);
        run(wrong, 2.1f);
        assertTrue(wrong.levelFailed);
        assertFalse(wrong.levelCompleted);
    }

    /**
     * Places a sensor body with category bits 606 at a point, with its user data naming the check
     * point kind. The shape can be disposed once the fixture is created, and a single world step
     * lets the contact begin.
     */
    private Body checkPoint(GameLevel game, Vector2 at, String name, Shape shape) {
        Body body = game.world.createBody(new BodyDef());
        body.setTransform(at, 0);
        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        fixture.isSensor = true;
        fixture.filter.categoryBits = 606;
        body.createFixture(fixture);
        body.setUserData(name);
        shape.dispose();
        game.world.step(1 / 60f, 6, 2);
        return body;
    }

    private Shape box() {
        PolygonShape box = new PolygonShape();
        // A 1 by 1 box, given as half extents of 0.5.
        box.setAsBox(0.5f, 0.5f);
        return box;
    }

    private Shape edge() {
        EdgeShape edge = new EdgeShape();
        // A 4-unit edge along x, centred on the body.
        edge.set(-2, 0, 2, 0);
        return edge;
    }

    @Test
    public void checkPointsActOnTheCarThatMeetsThemAsEitherFixture() {
        GameLevel game = level(assets.regularTheme, FloatArray.with(0), 0);
        TrafficVehicle first = game.level.cars.get(0), second = game.level.cars.get(1);
        first.startMoving();
        second.startMoving();
        // A unit_stop_line stops only the car it overlaps; the other car keeps moving.
        checkPoint(game, first.body.getPosition(), "unit_stop_line", box());
        assertFalse(first.isMoving());
        assertTrue(second.isMoving());

        // Box2D reports an edge sensor as fixture A and the car as fixture B.
        checkPoint(game, second.body.getPosition(), "stop_line", edge());
        assertFalse(second.isMoving());
        assertTrue(game.isActionActive());

        assertFalse(game.isActionMode());
        // left_map switches action mode on, while safety_point leaves progress at 0.
        checkPoint(game, second.body.getPosition(), "left_map", edge());
        assertTrue(game.isActionMode());
        checkPoint(game, second.body.getPosition(), "safety_point", edge());
        assertEquals(0, game.progress, 0);
    }

    @Test
    public void carsRunTheActionsOfTheChosenAnswer() {
        GameLevel game = level(assets.pointsmanTheme, FloatArray.with(0), 0);
        TrafficVehicle car = game.level.cars.get(0);
        // Two action lists: the first has two steps, stop then game_over. The second has one step
        // holding two actions.
        car.setActionLists(Array.with(
                Array.with(Array.with("stop"), Array.with("game_over")),
                Array.with(Array.with("increase_velocity", "right_turn_signal_on"))));
        // With no answer set yet, step 0 leaves the car moving.
        car.processActions(0);
        assertTrue(car.isMoving());
        // With answer 10, step 0 stops the car without entering action mode, and step 1 turns
        // action mode on. Step 5 lies past the list and must not throw.
        game.setAnswer(10);
        car.processActions(0);
        assertFalse(car.isMoving());
        assertFalse(game.isActionMode());
        car.processActions(1);
        assertTrue(game.isActionMode());
        car.processActions(5);

        // With answer 11, step 0 clears the yield flag set just before.
        car.setYield(true);
        game.setAnswer(11);
        car.processActions(0);
        assertFalse(car.isYielding());
    }

    @Test
    public void mapCheckPointsBecomeSensorsOfTheirMaterial() throws Exception {
        File materials = File.createTempFile("materials", ".json");
        // Only mud is named, with density 3 and no friction, so its fixtures keep friction 1. The
        // unnamed second entry is never matched.
        Files.writeString(materials.toPath(), "[{\"name\":\"mud\",\"density\":3},{\"friction\":2}]");
        TiledMap map = new TiledMap();
        MapLayer layer = new MapLayer();
        layer.setName("check_points");
        map.getLayers().add(layer);
        // Objects are in pixels, at 36 pixels per unit. The texture and plain objects yield no
        // bodies, and "ice" matches no material, so that body keeps density 1.
        RectangleMapObject line = new RectangleMapObject(72, 36, 36, 18);
        line.getProperties().put("check_point", "stop_line");
        line.getProperties().put("material", "mud");
        layer.getObjects().add(line);
        layer.getObjects().add(new CircleMapObject(36, 72, 18));
        layer.getObjects().add(new TextureMapObject());
        layer.getObjects().add(new MapObject());
        RectangleMapObject unknownMaterial = new RectangleMapObject(0, 0, 36, 36);
        unknownMaterial.getProperties().put("material", "ice");
        layer.getObjects().add(unknownMaterial);

        World world = new World(Vector2.Zero, true);
        MapBodyBuilder builder = new MapBodyBuilder(world, 36, new FileHandle(materials), 0);
        // A layer name that is not in the map builds nothing.
        builder.buildBodies(map, "road");
        assertEquals(0, world.getBodyCount());
        builder.buildBodies(map, "check_points");
        assertEquals(3, builder.bodies.size);
        assertEquals(1, builder.bodies.get(2).getFixtureList().first().getDensity(), 0);
        // Without a materials file the same three bodies are still built.
        MapBodyBuilder withoutMaterials = new MapBodyBuilder(world, 36, null, 0);
        withoutMaterials.buildBodies(map, "check_points");
        assertEquals(3, withoutMaterials.bodies.size);

        Body lineBody = builder.bodies.get(0);
        Fixture lineFixture = lineBody.getFixtureList().first();
        assertEquals("stop_line", lineBody.getUserData());
        assertTrue(lineFixture.isSensor());
        assertEquals(606, lineFixture.getFilterData().categoryBits);
        assertEquals(3, lineFixture.getDensity(), 0);
        assertEquals(1, lineFixture.getFriction(), 0);
        Vector2 corner = new Vector2();
        ((PolygonShape) lineFixture.getShape()).getVertex(0, corner);
        // The vertex is the rectangle's corner scaled to units, (72,36)/36 = (2,1).
        assertEquals(2, corner.x, 0.001f);
        assertEquals(1, corner.y, 0.001f);

        Body circleBody = builder.bodies.get(1);
        assertNull(circleBody.getUserData());
        CircleShape circle = (CircleShape) circleBody.getFixtureList().first().getShape();
        // Radius 18/36 = 0.5 and centre (36,72)/36 = (1,2).
        assertEquals(0.5f, circle.getRadius(), 0.001f);
        assertEquals(new Vector2(1, 2), circle.getPosition());
        world.dispose();
    }

    @Test
    public void agentFollowsItsPathFacingWhereItMovesWithinItsSpeed() {
        World world = new World(Vector2.Zero, true);
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        Body body = world.createBody(def);
        CircleShape shape = new CircleShape();
        shape.setRadius(0.5f);
        body.createFixture(shape, 1);
        shape.dispose();
        SteeringAgent agent = new SteeringAgent(body, false, 1);
        agent.setMaxLinearSpeed(2);
        agent.setMaxLinearAcceleration(20);
        // An open two-point line along x, followed with a path offset of 1.5.
        agent.setFollowPath(new FollowPath<>(agent, new LinePath<>(Array.with(new Vector2(0, 0), new Vector2(50, 0)), true), 1.5f));
        for (int i = 0; i < 120; i++) {
            agent.update(1 / 60f);
            world.step(1 / 60f, 6, 2);
        }
        // After 120 steps (2 s) the body has moved along x, stayed near y 0, and its angle reads
        // -π/2 while heading along +x.
        assertTrue(body.getPosition().x > 1);
        assertEquals(0, body.getPosition().y, 0.2f);
        assertEquals(-MathUtils.HALF_PI, body.getAngle(), 0.05f);
        // One more update brings the speed to exactly the 2 limit.
        agent.update(1 / 60f);
        assertEquals(2, body.getLinearVelocity().len(), 0.001f);

        // With speed and acceleration limits at zero, the body comes to rest within 30 steps.
        agent.setMaxLinearSpeed(0);
        agent.setMaxLinearAcceleration(0);
        for (int i = 0; i < 30; i++) {
            agent.update(1 / 60f);
            world.step(1 / 60f, 6, 2);
        }
        assertEquals(0, body.getLinearVelocity().len(), 0.01f);
        world.dispose();
    }
}
