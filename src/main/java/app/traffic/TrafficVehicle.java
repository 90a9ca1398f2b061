/*
 * Moves one vehicle or pedestrian sprite along a path read from a map layer, using a Box2D body
 * driven by a steering agent with a FollowPath behaviour. The constructor picks textures, sizes
 * and sounds by type id, then builds the body, the bounds polygon and the first path. Each frame,
 * update places the signal lamps, advances the blink timers and steps the agent, and drawVehicle
 * renders from the positions update computed, so update has to run before each draw. Scripted
 * string actions are chosen with selectActionList and fired by index through processActions; they
 * switch signals, speed caps and paths, and trigger stop or game over.
 */
package app.traffic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.GdxAI;
import com.badlogic.gdx.ai.steer.behaviors.FollowPath;
import com.badlogic.gdx.ai.steer.utils.paths.LinePath;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import app.assets.Assets;
import app.assets.GameLevel;
import app.game.SoundPlayer;
import core.AppSettings;
import app.steering.SteeringAgent;

public class TrafficVehicle extends Actor2 {
    /**
     * Nested lists of scripted actions set by setActionLists; selectActionList copies one entry of
     * it into currentActions.
     */
    private Array actionLists;
    /**
     * The action list in use, indexed by processActions. It starts empty, so any message sent
     * before selectActionList ends in the logged IndexOutOfBoundsException.
     */
    private Array currentActions;
    private float drawOffsetX, drawOffsetY, drawRotation;
    /**
     * Count-down timers for the alarm blink, the turn-signal blink and the speedometer step;
     * speedTimer restarts at 0.3 seconds.
     */
    private float sideBlinkTimer, leftBlinkTimer, speedTimer = 0.3f;
    private float maxSpeed, targetSpeed, brakeOffset, brakeLength;
    /**
     * Lamp offsets are filled by initBody from the body size; pathOffset is the FollowPath offset,
     * which configureType overrides for some types.
     */
    private float lastSpeed = -1, pathOffset = 1.5f, halfLengthOffset, halfWidthOffset, rearOffsetY, halfHeightOffset, blinkOffsetX, blinkOffsetY;
    private Vector2 drawPos, bodyHalfSize, brakeTarget, rightSidePos, leftSidePos, signalSize, blinkTarget, rearLeftPos, rearRightPos, leftLampPos, rightSideTarget, blinkPos, leftSideTarget, leftSignalPos;
    private TextureRegion currentFrame, baseRegion, turnSignalRegion, brakeRegion, blinkRegion;
    private Sound brakeSound, engineSound;
    /**
     * Together, turnSignalOn and blinkOn are the current on/off phase of the two blink timers, and
     * the other flags pick which lamps and sprites update and drawVehicle use.
     */
    private boolean turnSignalOn, leftSignalOn, rightSignalOn, decreaseSpeedFlag, hasSpeedometer, blinkOn, alarm, alarmSoundOn, moving, waiting, yielding, finished = false;
    private float lampSize, blinkIntervalMin, blinkIntervalMax;
    private int speedLimitValue, speedValue, engineSoundId, turnSignal, typeId, sequenceIndex;
    private long lastSoundId = -1;
    private String initSpeedValue;
    public TextureRegion bodyRegion;
    private TextureRegion bodyRegionAlt;
    private String logTag = TrafficVehicle.class.getSimpleName();
    private World world;
    private GameLevel level;
    public Array pathPoints;
    private StringBuilder speedText;
    private BitmapFont speedFont;
    private MapLayer pathLayer;
    public FollowPath pathFollower;
    private SteeringAgent agent;
    public final boolean alwaysTrue = true;
    public Polygon polygonBounds;
    /**
     * Each pair below is the (maxSpeed, targetSpeed) pair that computeSpeedLimit assigns to one
     * group of type ids.
     */
    private final float maxSpeedFast = 6000;
    private final float maxSpeedSlow = 10000;
    private final float maxSpeedNear = 500;
    private final float maxSpeedMid = 1500;
    private final float maxSpeedA = 2000;
    private final float maxSpeedB = 3800;
    private final float maxSpeedC = 2000;
    private final float maxSpeedD = 5800;
    private final float maxSpeedE = 2000;
    private final float maxSpeedF = 3000;
    private final float scaleFactor = 2;
    private final float tileSize = 70;
    /**
     * speedCapB is the value the decrease_velocity action passes to setTargetSpeed.
     */
    private final float speedCapA = 500;
    private final float speedCapB = 1300;
    /**
     * Action strings recognised by processActions; any other string in an action list is ignored
     * there.
     */
    public final String leftOnKey = "left_turn_signal_on";
    public final String leftOffKey = "left_turn_signal_off";
    public final String rightOnKey = "right_turn_signal_on";
    public final String rightOffKey = "right_turn_signal_off";
    public final String decreaseSpeedValueKey = "decrease_speed_value";
    public final String decreaseVelocityKey = "decrease_velocity";
    public final String increaseVelocityKey = "increase_velocity";
    public final String gameOverKey = "game_over";
    public final String stopKey = "stop";
    public final String setPath1Key = "set_path_1";
    public final String setPath2Key = "set_path_2";
    private MapLayer pathOneLayer;
    private MapLayer pathTwoLayer;

    /**
     * The order matters: configureType sets size, pathOffset and the textures that initBody reads
     * to build the body, the bounds polygon, the lamp offsets and the path follower.
     */
    public TrafficVehicle(World world, GameLevel level, MapLayer pathLayer, int typeId, int sequenceIndex, int turnSignal, boolean alarm, boolean alarmSoundOn) {
        this.world = world;
        this.level = level;
        this.pathLayer = pathLayer;
        this.sequenceIndex = sequenceIndex;
        actionLists = new Array<>();
        currentActions = new Array();
        baseRegion = Assets.INSTANCE.textures.pedestrianBase;
        bodyHalfSize = new Vector2();
        drawPos = new Vector2();
        turnSignalRegion = Assets.INSTANCE.textures.turnSignalRegion;
        this.turnSignal = turnSignal;

        // A turnSignal of -1 starts the left lamps, 1 the right ones, and 0 neither. Any other
        // value leaves both flags at their default false.
        if(turnSignal == -1) {
            leftSignalOn = true;
            rightSignalOn = false;
        }
        if(turnSignal == 0) {
            leftSignalOn = false;
            rightSignalOn = false;
        }
        if(turnSignal == 1) {
            leftSignalOn = false;
            rightSignalOn = true;
        }
        this.alarm = alarm;
        // alarmSoundOn must be set before configureType, which starts the sounds only while it is
        // on.
        this.alarmSoundOn = alarmSoundOn;
        yielding = false;
        waiting = false;
        this.typeId = typeId;
        configureType(typeId);
        initBody(typeId);
    }

    public void onGameOver() {
        level.setActionMode(true);
    }

    /**
     * Flips blinkOn once the timer drops below zero, then restarts it at the fixed 0.23 second
     * interval. Repeated calls therefore toggle the alarm lamp about every 0.23 seconds.
     */
    private void tickSideBlink(float delta) {

        sideBlinkTimer -= delta;
        if(sideBlinkTimer < 0) {
            sideBlinkTimer = blinkIntervalMin;
            blinkOn = !blinkOn;
        }

    }

    /**
     * The offsets cancel out with the draw origins built in initBody. For the front lamp, the draw
     * point is position minus (localX, localY), and its origin is (localX + origin.x, localY +
     * origin.y), so the lamp rotates around position + origin, the same point as the body.
     */
    private void placeLeftSignals(Vector2 position, float localX, float localY, float offsetY) {
        leftSignalPos.set(position);
        leftSignalPos.sub(localX, localY);
        rearLeftPos.set(position);
        rearLeftPos.sub(localX, offsetY);
    }

    /**
     * Same scheme as placeLeftSignals, but for the right-hand pair. update passes a negative
     * localX, so these lamps sit to the +x side, and the origins leftSideTarget and
     * rightSideTarget put the pivot back at position + origin.
     */
    private void placeRightSignals(Vector2 position, float localX, float localY, float offsetY) {
        leftSidePos.set(position);
        leftSidePos.sub(localX, localY);
        rightSidePos.set(position);
        rightSidePos.sub(localX, offsetY);
    }

    /**
     * Toggles turnSignalOn with the per-vehicle interval picked in initBody, between 0.25 and 0.35
     * seconds. drawVehicle shows signal lamps, and for types 10 and 11 the brake sprite, only
     * while it is on.
     */
    private void tickTurnSignal(float delta) {
        leftBlinkTimer -= delta;
        if(leftBlinkTimer < 0) {
            leftBlinkTimer = blinkIntervalMax;
            turnSignalOn = !turnSignalOn;
        }

    }

    /**
     * Wraps the path in a FollowPath with short prediction, deceleration and arrival settings;
     * offset is the distance along the path the agent aims ahead of its current projection.
     */
    private FollowPath createPathFollower(SteeringAgent agent, LinePath path, float offset) {
        FollowPath followPath = new FollowPath<>(agent, path, offset)
            .setPredictionTime(0.05f)
            .setDecelerationRadius(2.1f)
            .setArrivalTolerance(0.5f);
        return followPath;
    }

    /**
     * Reads every object's "x" and "y" properties from the layer and divides each by 36. For
     * example, a map point (720, 360) becomes (20, 10). The result refills the public pathPoints
     * field, and the path is returned as a LinePath.
     */
    private LinePath buildPath(MapLayer layer, boolean looped) {
        pathPoints = new Array<>();
        try {
            int count = layer.getObjects().getCount();
            for (int i = 0; i < count; i++) {
                MapObject obj = layer.getObjects().get(i);
                float x = obj.getProperties().get("x", Float.class);
                float y = obj.getProperties().get("y", Float.class);
                Vector2 point = new Vector2(x, y);
                point.set(point.x / 36f, point.y / 36f);
                pathPoints.add(point);
            }
            return new LinePath<>(pathPoints, looped);
        } catch (NullPointerException e) {
            return null;
        }
    }

    public boolean isYielding() {
        return yielding;
    }

    // The argument is not used; the limits follow this vehicle's own type.
    private float computeSpeedLimit(int typeId) {
        // Type ids are matched in order, and any id other than 9, 91, 8, 4, 10 and 11 takes the
        // E/F pair. For example, type 1 gets maxSpeed 2000 and targetSpeed 3000, and types 10 and
        // 11 get 2 and 70.
        if(this.typeId == 9) {
            maxSpeed = maxSpeedFast;
            targetSpeed = maxSpeedSlow;
        }
        else if(this.typeId == 91) {
            maxSpeed = maxSpeedNear;
            targetSpeed = maxSpeedMid;
        }
        else if(this.typeId == 8) {
            maxSpeed = maxSpeedA;
            targetSpeed = maxSpeedB;
        }
        else if(this.typeId == 4) {
            maxSpeed = maxSpeedC;
            targetSpeed = maxSpeedD;
        }
        else if(this.typeId != 10 && this.typeId != 11) {
            maxSpeed = maxSpeedE;
            targetSpeed = maxSpeedF;
        }
        else {
            maxSpeed = 2;
            targetSpeed = 70;
        }
        return targetSpeed;
    }

    /**
     * Steps the displayed speed down by 10 every 0.3 seconds until it is no longer above the
     * limit. For example, 60 with limit 40 shows 50 after 0.3 seconds and 40 after 0.6 seconds,
     * then stays there.
     */
    private void decreaseSpeedometer(float delta) {
        speedTimer -= delta;
        if(speedTimer < 0 && speedValue > speedLimitValue) {
            speedValue -= 10;
            // Rebuilds the label in place, reusing the same StringBuilder instead of allocating a
            // new string each step.
            speedText.setLength(0);
            speedText.append(speedValue).append(" км/ч");
            speedTimer = 0.3f;
        }
    }

    private void configureType(int typeId) {
        // Every type starts with the default engine sound and id 4; only types 9, 91, 10 and 11
        // replace them below.
        engineSound = Assets.INSTANCE.sounds.engineDefault;
        engineSoundId = 4;

        if(typeId == 1) {
            bodyRegion = Assets.INSTANCE.textures.carType1; size.set(1.7f, 3.74f); bodyHalfSize.set(1.7f, 3.74f); baseRegion = Assets.INSTANCE.textures.carType1Base; drawOffsetX = -0.7f; drawOffsetY = 2.2f;
        }
        if(typeId == 2) {
            bodyRegion = Assets.INSTANCE.textures.carType2; size.set(1.7f, 3.74f); bodyHalfSize.set(1.7f, 3.74f); baseRegion = Assets.INSTANCE.textures.carType2Base; drawOffsetX = -0.7f; drawOffsetY = 2.2f;
        }
        if(typeId == 3) {
            bodyRegion = Assets.INSTANCE.textures.carType3; size.set(1.7f, 3.74f); bodyHalfSize.set(1.7f, 3.74f); baseRegion = Assets.INSTANCE.textures.carType3Base; drawOffsetX = -0.7f; drawOffsetY = 2.2f;
        }
        if(typeId == 4) {
            // drawOffsetY uses += here, but configureType runs once, from the constructor, while
            // the field is still 0, so type 4 ends up with 3.1.
            bodyRegion = Assets.INSTANCE.textures.carType4; size.set(2.3f, 5.474f); bodyHalfSize.set(size.x, size.y); baseRegion = Assets.INSTANCE.textures.carType4Base; drawOffsetX = -0.7f; drawOffsetY += 3.1f;
        }
        if(typeId == 5) {
            bodyRegion = Assets.INSTANCE.textures.carType5; bodyRegionAlt = Assets.INSTANCE.textures.carType5Alt; size.set(1.7f, 3.74f); bodyHalfSize.set(1.7f, 3.74f); baseRegion = Assets.INSTANCE.textures.carType1Base; drawOffsetX = -0.7f; drawOffsetY = 2.2f;
        }
        if(typeId == 8) {
            bodyRegion = Assets.INSTANCE.textures.carType8; bodyRegionAlt = Assets.INSTANCE.textures.carType8Alt; size.set(1.8f, 4.557f); bodyHalfSize.set(1.8f, 4.557f); baseRegion = Assets.INSTANCE.textures.carType8Base; drawOffsetX = -0.7f; drawOffsetY = 2.8f;
        }
        if(typeId == 9) {
            bodyRegion = Assets.INSTANCE.textures.carType9; size.set(1.8f, 10.11f); pathOffset = 4f; engineSound = Assets.INSTANCE.sounds.engineHeavy; engineSoundId = 6;  bodyHalfSize.set(1.8f, 10.11f); baseRegion = Assets.INSTANCE.textures.carType9Base; drawOffsetX = -0.5f; drawOffsetY = 6;
        }
        if(typeId == 91) {
            // The pedestrian type sets an animation, and its base sprite size (0.4, 3.5) differs
            // from its sprite size (1.3, 3.3).
            bodyRegion = Assets.INSTANCE.textures.pedestrian; size.set(1.3f, 3.3f); pathOffset = 1f; engineSound = Assets.INSTANCE.sounds.enginePedestrian; engineSoundId = 2;  animation = Assets.INSTANCE.textures.pedestrianAnim; bodyHalfSize.set(0.4f, 3.5f); baseRegion = Assets.INSTANCE.textures.pedestrianBase; drawOffsetX = 0f; drawOffsetY = 1.9f;
        }
        if(typeId == 10 || typeId == 11) {
            if(typeId == 10) {
                animation = Assets.INSTANCE.pairs.animLeft; bodyRegion = Assets.INSTANCE.pairs.frameLeft;
            }
            if(typeId == 11) {
                animation = Assets.INSTANCE.pairs.animRight; bodyRegion = Assets.INSTANCE.pairs.frameRight;
            }
            // Only types 10 and 11 create brakeTarget and the brake sprite sizes. For example,
            // size.x 1.3 gives brakeLength 1.69 and brakeOffset 0.845, the brake sprite's draw
            // origin.
            size.set(1.3f, 0.936f); pathOffset = 0.1f; engineSound = Assets.INSTANCE.sounds.engineSmall; engineSoundId = 5; baseRegion = Assets.INSTANCE.pairs.baseRegion; bodyHalfSize.set(1.5f, 0.7f); brakeTarget = new Vector2(); brakeLength = size.x * 1.3f; brakeOffset = brakeLength * 0.5f; brakeRegion = Assets.INSTANCE.pairs.brakeRegion;
        }

        // playEngine itself checks alarmSoundOn again, so this check only skips the call.
        if(alarmSoundOn) {
            playEngine();
        }
    }

    /**
     * Draws the front and rear lamps of the left pair with the vehicle's rotation. The second and
     * third arguments are the corners placed in placeLeftSignals, and the next two are the origins
     * that make both lamps pivot about the body's center.
     */
    private void drawLeftSignals(SpriteBatch spriteBatch) {
        spriteBatch.draw(turnSignalRegion.getTexture(), leftSignalPos.x, leftSignalPos.y, leftLampPos.x, leftLampPos.y, lampSize, lampSize, scale.x, scale.y, rotation, turnSignalRegion.getRegionX(),
            turnSignalRegion.getRegionY(), turnSignalRegion.getRegionWidth(), turnSignalRegion.getRegionHeight(),
            false, false);

        spriteBatch.draw(turnSignalRegion.getTexture(), rearLeftPos.x, rearLeftPos.y, rearRightPos.x, rearRightPos.y, lampSize, lampSize, scale.x, scale.y, rotation, turnSignalRegion.getRegionX(),
            turnSignalRegion.getRegionY(), turnSignalRegion.getRegionWidth(), turnSignalRegion.getRegionHeight(),
            false, false);
    }

    /**
     * Draws the right-hand pair placed by placeRightSignals, using the same rotation and pivot
     * scheme as drawLeftSignals.
     */
    private void drawRightSignals(SpriteBatch spriteBatch) {
        spriteBatch.draw(turnSignalRegion.getTexture(), leftSidePos.x, leftSidePos.y, leftSideTarget.x, leftSideTarget.y, lampSize, lampSize, scale.x, scale.y, rotation, turnSignalRegion.getRegionX(),
            turnSignalRegion.getRegionY(), turnSignalRegion.getRegionWidth(), turnSignalRegion.getRegionHeight(),
            false, false);

        spriteBatch.draw(turnSignalRegion.getTexture(), rightSidePos.x, rightSidePos.y, rightSideTarget.x, rightSideTarget.y, lampSize, lampSize, scale.x, scale.y, rotation, turnSignalRegion.getRegionX(),
            turnSignalRegion.getRegionY(), turnSignalRegion.getRegionWidth(), turnSignalRegion.getRegionHeight(),
            false, false);
    }

    /**
     * sub changes a in place, which is why initBody passes a copy of the first path point. The
     * angle of a - b in degrees, plus 90, is converted to radians. For example, a (0,0) and b
     * (0,10) give direction (0,-10), 270 + 90 = 360 degrees, about 6.283 radians.
     */
    private float headingAngle(Vector2 a, Vector2 b) {
        Vector2 d = a.sub(b);
        return (d.angle() + 90) * 0.017453292f;
    }

    /**
     * Builds a looped path from the layer and installs it both in the public pathFollower field
     * and on the agent.
     */
    private void startPath(MapLayer pathLayer) {
        FollowPath followPath = createPathFollower(agent, buildPath(pathLayer, true), pathOffset);
        pathFollower = followPath;
        agent.setFollowPath(followPath);
    }

    /**
     * stopSounds does nothing unless the alarm sound is on, so it has to run before alarmSoundOn is
     * cleared.
     */
    public void markFinished() {
        finished = true;
        stopSounds();
        alarmSoundOn = false;
    }

    /**
     * Records the value in lastSpeed and targetSpeed, then re-applies the pair to the agent:
     * maxSpeed caps linear speed and targetSpeed caps linear acceleration.
     */
    public void setTargetSpeed(float speed) {
        targetSpeed = speed;
        lastSpeed = speed;
        agent.setMaxLinearSpeed(maxSpeed);
        agent.setMaxLinearAcceleration(targetSpeed);
    }

    public boolean isMoving() {
        return moving;
    }

    /**
     * The engine sound plays, at a random volume between 0.5 and 1, only on the change from
     * stopped to moving. Calling this while already moving just re-applies the state and limits.
     */
    public void startMoving() {
        if(!isMoving()) {
            SoundPlayer.INSTANCE.playWithVolume(engineSound, engineSoundId, MathUtils.random(0.5f, 1));
        }
        moving = true;
        // waiting = true makes types 10 and 11 draw animation frames instead of the static body
        // and hide the brake sprite.
        waiting = true;
        setAnimation(animation);
        agent.setMaxLinearSpeed(maxSpeed);
        agent.setMaxLinearAcceleration(targetSpeed);
    }

    public void setPathOneLayer(MapLayer pathOneLayer) {
        this.pathOneLayer = pathOneLayer;
    }

    public void setPathTwoLayer(MapLayer pathTwoLayer) {
        this.pathTwoLayer = pathTwoLayer;
    }

    /**
     * initSpeedValue must parse as an int, or Integer.parseInt throws NumberFormatException.
     */
    public void setSpeedometer(boolean hasSpeedometer, String initSpeedValue, int speedLimitValue) {
        this.hasSpeedometer = hasSpeedometer;
        this.initSpeedValue = initSpeedValue;
        this.speedText = new StringBuilder(initSpeedValue).append(" км/ч");
        this.speedFont = Assets.INSTANCE.fonts.speed;
        this.speedLimitValue = speedLimitValue;
        speedFont.getData().setScale(0.05f);
        speedFont.setUseIntegerPositions(false);
        speedValue = Integer.parseInt(initSpeedValue);
    }

    /**
     * Zeroing both caps stops the agent from producing motion, and update also skips agent.update
     * while moving is false.
     */
    public void stopMoving() {
        moving = false;
        waiting = false;
        agent.setMaxLinearSpeed(0);
        agent.setMaxLinearAcceleration(0);
    }

    /**
     * Turning the left signal on turns the right one and yielding off. Turning it off changes
     * nothing else. setYield(false) also clears waiting.
     */
    public void setLeftSignal(boolean on) {
        leftSignalOn = on;

        if(on) {
            setRightSignal(false);
            setYield(false);
        }
    }

    /**
     * Mirror of setLeftSignal. The nested call passes false, so it returns without calling back,
     * and no recursion loop occurs.
     */
    public void setRightSignal(boolean on) {
        rightSignalOn = on;
        if(on) {
            setLeftSignal(false);
            setYield(false);
        }
    }

    /**
     * message indexes the selected action list, and each entry is an Array of action strings.
     * Every string is checked against all keys in turn, so one entry can fire several actions in
     * its stored order.
     */
    public void processActions(int message) {
        try {
            Array action = (Array) currentActions.get(message);
            for (int i = 0; i < action.size; i++) {
                String string = (String) action.get(i);
                if (string.equals(leftOnKey)) {
                    setLeftSignal(true);
                }
                if (string.equals(leftOffKey)) {
                    setLeftSignal(false);
                }
                if (string.equals(rightOnKey)) {
                    setRightSignal(true);
                }
                if (string.equals(rightOffKey)) {
                    setRightSignal(false);
                }
                if (string.equals(decreaseSpeedValueKey)) {
                    decreaseSpeedFlag = true;
                }
                if (string.equals(decreaseVelocityKey)) {
                    // Keeps maxSpeed and lowers the acceleration cap to 1300.
                    setTargetSpeed(speedCapB);
                }
                if (string.equals(increaseVelocityKey)) {
                    // Restores the type's own pair. For example, type 8 returns to maxSpeed 2000
                    // and acceleration 3800.
                    setTargetSpeed(computeSpeedLimit(typeId));
                }
                if (string.equals(stopKey)) {
                    stopMoving();
                }
                if (string.equals(gameOverKey)) {
                    onGameOver();
                }
                if (string.equals(setPath1Key)) {
                    startPath(pathOneLayer);
                }
                if (string.equals(setPath2Key)) {
                    startPath(pathTwoLayer);
                }
            }
        }
        catch(IndexOutOfBoundsException e) {
            // An index past the end of the selected list, including any index while no list is
            // selected, lands here and is only logged. The vehicle keeps its state.
            Gdx.app.log(logTag, "!!! авто столкнулся с точкой действия action_point до нажатия пользователем кнопки выбора ответа. Допускается их пересечение только после показа вариантов ответа!!!");
        }
    }

    /**
     * Does nothing unless alarmSoundOn is set. If native music is playing, it stops only that
     * music and leaves the brake and engine sounds alone.
     */
    public void stopSounds() {
        if(alarmSoundOn) {
            if(AppSettings.nativeAudio.isMusicPlaying()) {
                AppSettings.nativeAudio.stopMusic();
            } else {
                if(brakeSound != null) {
                    brakeSound.stop();
                }
                if(engineSound != null) {
                    engineSound.pause();
                }
            }
        }
    }

    @Override
    public void update(float delta) {
        // After super.update, drawPos keeps the unshifted position, and position is moved back by
        // origin so it is the corner used for drawing the body.
        super.update(delta);
        drawPos.set(position);
        position.sub(origin);
        // The bounds polygon's origin is the body origin, so setting its position to the corner
        // and its rotation to the body's keeps it aligned with the drawn sprite.
        polygonBounds.setPosition(position.x, position.y);
        polygonBounds.setRotation(rotation);

        // Types 10 and 11 have no lamps. Their blink timer instead drives the brake sprite, which
        // is shifted by 15% and 25% of brakeLength only while not waiting and in the on phase.
        if(typeId == 10 || typeId == 11) {
            tickTurnSignal(delta);
            brakeTarget.set(position);
            drawPos.x -= 0.6f;
            drawPos.y -= 1f;
            if (!waiting && turnSignalOn) {
                brakeTarget.x -= brakeLength * 0.15f;
                brakeTarget.y -= brakeLength * 0.25f;
            }
        }
        else {

            if (alarm) {
                tickSideBlink(delta);
                blinkPos.set(position);
                blinkPos.sub(blinkOffsetX, -blinkOffsetY);
            }

            // Each active signal advances the same blink timer. For type 1, the lamps are placed
            // from offsets 0.255 (length), 1.02 (width), 0.561 (height) and 3.2912 (rear), which
            // are 15%, 60%, 15% and 88% of the 1.7 by 3.74 size.
            if (leftSignalOn) {
                tickTurnSignal(delta);
                placeLeftSignals(position, halfLengthOffset, halfHeightOffset, -rearOffsetY);
            }

            if (rightSignalOn) {
                tickTurnSignal(delta);
                placeRightSignals(position, -halfWidthOffset, halfHeightOffset, -rearOffsetY);
            }

            // Yielding places both pairs so drawVehicle can light all four lamps.
            if (yielding) {
                tickTurnSignal(delta);
                placeLeftSignals(position, halfLengthOffset, halfHeightOffset, -rearOffsetY);
                placeRightSignals(position, -halfWidthOffset, halfHeightOffset, -rearOffsetY);
            }
            // The pedestrian's base sprite is drawn unrotated, and every other type's base sprite
            // follows the body rotation.
            drawRotation = typeId == 91 ? 0 : rotation;
            drawPos.x += drawOffsetX;
            drawPos.y -= drawOffsetY;

            if (decreaseSpeedFlag) {
                decreaseSpeedometer(delta);
            }
        }

        // The agent is stepped with the GdxAI timepiece delta rather than the frame delta passed
        // in. While yielding, the vehicle holds in place even if moving is set.
        if(isMoving() && !yielding) {
            agent.update(GdxAI.getTimepiece().getDeltaTime());
        }
    }

    public Polygon getBounds() {
        return polygonBounds;
    }

    public int getSequenceIndex() {
        return sequenceIndex;
    }

    public SteeringAgent getAgent() {
        return agent;
    }

    public Array getPathPoints() {
        return pathPoints;
    }

    /**
     * The first path's points must already contain at least two entries, because the body's start
     * position and heading come from points 0 and 1.
     */
    public void initBody(int typeId) {
        moving = false;

        // Each vehicle gets its own signal blink interval, so lamps on neighbouring vehicles don't
        // flash in step. The alarm blink uses the fixed 0.23.
        blinkIntervalMax = MathUtils.random(0.25f, 0.35f);
        blinkIntervalMin = 0.23f;

        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(position);
        body = world.createBody(bodyDef);
        body.setType(BodyDef.BodyType.DynamicBody);

        PolygonShape bodyShape = new PolygonShape();
        // setAsBox takes half extents, so the fixture is smaller than the sprite. For example,
        // type 1 with size 1.7 by 3.74 gets half extents 0.68 and about 1.781, a 1.36 by 3.562
        // box.
        bodyShape.setAsBox((size.x / 2.5f) , (size.y / 2.1f) );

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = bodyShape;
        if(typeId == 10 || typeId == 11) {
            fixtureDef.density = 5;
        }
        else {
            fixtureDef.density = 15;
        }
        fixtureDef.friction = 0.5f;
        // Types 10 and 11 get a lighter body and less linear damping than other types.
        fixtureDef.restitution = 1;
        fixtureDef.filter.categoryBits = 1;
        body.createFixture(fixtureDef);
        if(typeId == 10 || typeId == 11) {
            body.setLinearDamping(6);
        }
        else {
            body.setLinearDamping(10);
        }
        body.setAngularDamping(15);

        // Storing the vehicle as user data lets Box2D contact handling get back to this object
        // from a body.
        body.setUserData(this);

        // The shape can be disposed once createFixture has copied it into the fixture.
        bodyShape.dispose();

        origin.set(size.x / 2, size.y / 2);
        lampSize = 0.99f;

        leftSignalPos = new Vector2();
        rearLeftPos = new Vector2();
        leftSidePos = new Vector2();
        rightSidePos = new Vector2();
        blinkPos = new Vector2();

        halfLengthOffset = size.x * 0.15f;
        halfWidthOffset = size.x * 0.6f;
        halfHeightOffset = size.y * 0.15f;
        rearOffsetY = size.y * 0.88f;

        // Types 9, 8 and 4 move the front lamps closer to the edge than the default 15% of the
        // height, and type 9 also moves the rear lamps to 94%.
        if(typeId == 9) {
            halfHeightOffset = size.y * 0.05f;
            rearOffsetY = size.y * 0.94f;
        }
        if(typeId == 8) {
            halfHeightOffset = size.y * 0.08f;
        }
        if(typeId == 4) {
            halfHeightOffset = size.y * 0.07f;
        }

        // These four vectors are the lamp draw origins. Each is the vehicle origin offset by the
        // same amount its lamp's draw corner is offset from position, so all lamps pivot about one
        // point.
        leftLampPos = new Vector2(halfLengthOffset + origin.x, halfHeightOffset + origin.y);
        rearRightPos = new Vector2(halfLengthOffset + origin.x, origin.y - rearOffsetY);
        leftSideTarget = new Vector2(origin.x - halfWidthOffset, origin.y + halfHeightOffset);
        rightSideTarget = new Vector2(origin.x - halfWidthOffset, origin.y - rearOffsetY);

        // Only types 5 and 8 get alarm blink textures and offsets. drawVehicle reads blinkRegion,
        // signalSize and blinkTarget whenever alarm is set.
        if(alarm) {
            if(typeId == 5) {
                blinkRegion = Assets.INSTANCE.textures.blinkType5; signalSize = new Vector2(2, 2.6f); blinkOffsetX = size.x * 0.06f; blinkOffsetY = size.y * 0.17f; blinkTarget = new Vector2(origin.x + blinkOffsetX, origin.y - blinkOffsetY);
            }
            if(typeId == 8) {
                blinkRegion = Assets.INSTANCE.textures.blinkType8; signalSize = new Vector2(1, 0.5f); blinkOffsetX = size.x * -0.22f; blinkOffsetY = size.y * 0.68f; blinkTarget = new Vector2(origin.x + blinkOffsetX, origin.y - blinkOffsetY);
            }
        }

        // The pedestrian's bounds are a strip from x 0.4 to 0.8 over the full height, and other
        // types use the full size rectangle.
        polygonBounds = typeId == 91 ? new Polygon(new float[]{0.4f, 0, 0.4f, size.y, 0.8f, size.y, 0.8f, 0}) : new Polygon(new float[]{0, 0, 0, size.y, size.x, size.y, size.x, 0});
        polygonBounds.setOrigin(origin.x, origin.y);
        agent = new SteeringAgent(body, false, 3);
        // The speed pair has to be computed before it is applied, since the fields start at zero.
        computeSpeedLimit(typeId);
        agent.setMaxLinearSpeed(maxSpeed);
        agent.setMaxLinearAcceleration(targetSpeed);

        startPath(pathLayer);
        // Copying the first point keeps headingAngle's in-place subtraction from altering the
        // stored path point.
        Vector2 p0 = new Vector2((Vector2) pathPoints.first());
        agent.getBody().setTransform(((Vector2) pathPoints.first()).x, ((Vector2) pathPoints.first()).y, headingAngle(p0, (Vector2) pathPoints.get(1)));
        position.set((Vector2) pathPoints.first());
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Restarts the looping brake sound from a stopped state, or loads it on first use, then
     * resumes the engine sound. The loop's sound id is kept in lastSoundId.
     */
    public void playEngine() {
        if(alarmSoundOn) {
            if(brakeSound != null) {
                brakeSound.stop();
            }
            else {
                brakeSound = Assets.INSTANCE.sounds.brakeSound;
            }
            lastSoundId = SoundPlayer.INSTANCE.loopSound(brakeSound);
            SoundPlayer.INSTANCE.resumeSound(engineSound);
        }
    }

    /**
     * Nothing is drawn once markFinished has run. Within a frame, the draw order sets the
     * layering: the base sprite first, the signal lamps under the body, and the alarm blink and
     * speedometer above it.
     */
    public void drawVehicle(SpriteBatch spriteBatch) {
        if(!finished) {
            if (typeId == 10 || typeId == 11) {
                if(!waiting && turnSignalOn) {
                    spriteBatch.draw(brakeRegion.getTexture(), brakeTarget.x, brakeTarget.y, brakeOffset, brakeOffset, brakeLength, brakeLength, scale.x, scale.y, rotation, brakeRegion.getRegionX(),
                        brakeRegion.getRegionY(), brakeRegion.getRegionWidth(), brakeRegion.getRegionHeight(),
                        false, false);
                }
                spriteBatch.draw(baseRegion.getTexture(), drawPos.x, drawPos.y, origin.x, origin.y, bodyHalfSize.x, bodyHalfSize.y, scale.x, scale.y, 0, baseRegion.getRegionX(),
                    baseRegion.getRegionY(), baseRegion.getRegionWidth(), baseRegion.getRegionHeight(),
                    false, false);

                // For types 10 and 11, the animated frame is shown while waiting and the static
                // body otherwise. Both are flipped vertically, and the base sprite is drawn
                // without rotation.
                if (waiting) {
                    currentFrame = (TextureRegion) animation.getKeyFrame(stateTime);
                    spriteBatch.draw(currentFrame.getTexture(), position.x, position.y, origin.x, origin.y, size.x, size.y, scale.x, scale.y, rotation, currentFrame.getRegionX(),
                        currentFrame.getRegionY(), currentFrame.getRegionWidth(), currentFrame.getRegionHeight(),
                        false, true);
                } else {
                    spriteBatch.draw(bodyRegion.getTexture(), position.x, position.y, origin.x, origin.y, size.x, size.y, scale.x, scale.y, rotation, bodyRegion.getRegionX(),
                        bodyRegion.getRegionY(), bodyRegion.getRegionWidth(), bodyRegion.getRegionHeight(),
                        false, true);
                }
            } else {
                spriteBatch.draw(baseRegion.getTexture(), drawPos.x, drawPos.y, origin.x, origin.y, bodyHalfSize.x, bodyHalfSize.y, scale.x, scale.y, drawRotation, baseRegion.getRegionX(),
                    baseRegion.getRegionY(), baseRegion.getRegionWidth(), baseRegion.getRegionHeight(),
                    false, false);

                if (typeId == 91) {

                    // The public bodyRegion is overwritten every frame for the pedestrian, with
                    // the current animation frame while moving or the static pedestrian texture
                    // when stopped.
                    if (isMoving()) {
                        bodyRegion = (TextureRegion) animation.getKeyFrame(stateTime);
                    } else {
                        bodyRegion = Assets.INSTANCE.textures.pedestrian;
                    }

                    spriteBatch.draw(bodyRegion.getTexture(), position.x, position.y, origin.x, origin.y, size.x, size.y, scale.x, scale.y, rotation, bodyRegion.getRegionX(),
                        bodyRegion.getRegionY(), bodyRegion.getRegionWidth(), bodyRegion.getRegionHeight(),
                        false, false);
                }
                else {
                    // Lamps appear only in the on phase of the blink timer. Left wins over right,
                    // and both pairs are drawn only when neither single signal is on and the
                    // vehicle is yielding.
                    if (turnSignalOn) {

                        if (leftSignalOn) {
                            drawLeftSignals(spriteBatch);
                        } else {
                            if (rightSignalOn) {
                                drawRightSignals(spriteBatch);
                            } else {
                                if (yielding) {
                                    drawRightSignals(spriteBatch);
                                    drawLeftSignals(spriteBatch);
                                }
                            }
                        }
                    }

                    spriteBatch.draw(bodyRegion.getTexture(), position.x, position.y, origin.x, origin.y, size.x, size.y, scale.x, scale.y, rotation, bodyRegion.getRegionX(),
                        bodyRegion.getRegionY(), bodyRegion.getRegionWidth(), bodyRegion.getRegionHeight(),
                        false, false);

                    if (alarm && blinkOn) {
                        spriteBatch.draw(blinkRegion.getTexture(), blinkPos.x, blinkPos.y, blinkTarget.x, blinkTarget.y, signalSize.x, signalSize.y, scale.x, scale.y, rotation, blinkRegion.getRegionX(),
                            blinkRegion.getRegionY(), blinkRegion.getRegionWidth(), blinkRegion.getRegionHeight(),
                            false, false);
                    }

                    if (hasSpeedometer) {
                        // The label sits above the sprite at 1.3 times its height. For type 1,
                        // that is 4.862 above the drawn corner.
                        speedFont.draw(spriteBatch, speedText.toString(), position.x, position.y + size.y * 1.3f);
                    }
                }
            }
        }
    }

    /**
     * With no lists loaded, the call is ignored and currentActions stays as it was. An
     * out-of-range listId throws here, since this call has no catch like processActions.
     */
    public void selectActionList(int listId) {
        if(actionLists.size > 0) {
            currentActions = (Array) actionLists.get(listId);
        }
    }

    // Walks every action string of every list; the values themselves are not kept.
    public void setActionLists(Array actionLists) {
        this.actionLists = actionLists;
        for(int j = 0; j < actionLists.size; j++) {
            Array array = (Array) this.actionLists.get(j);
            for(int i = 0; i < array.size; i++) {
                Array action = (Array) array.get(i);
                for(int y = 0; y < action.size; y++) {
                    String string = (String) action.get(y);
                }
            }
        }
    }

    /**
     * Yielding always clears waiting. Turning it on switches off both single signals, so update
     * and drawVehicle treat it as its own four-lamp state, and update also stops stepping the
     * agent.
     */
    public void setYield(boolean isYield) {
        this.yielding = isYield;
        waiting = false;

        if(yielding) {
            setRightSignal(false);
            setLeftSignal(false);
        }
    }
}
