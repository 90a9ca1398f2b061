/*
 * Turns Box2D contacts into game events for the running level. A contact between two car fixtures
 * sets both cars to yield, plays the collision sound and flags an accident on the controller. In
 * game types 1 and 2, a car touching a check point sensor is made the selected user. The check
 * point's string then picks the effect: stopping cars, running a car's action set, switching turn
 * signals, toggling trajectory drawing, adding give-way progress or ending the game for that car.
 * Only the moment contact begins matters; the other three callbacks do nothing.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import app.game.CameraFollower;
import app.game.SoundPlayer;
import app.traffic.TrafficVehicle;

public class CollisionListener implements ContactListener {

    /**
     * Log tag for the safety_point progress messages below.
     */
    private String tag = CollisionListener.class.getSimpleName ();
    // parent controller that responds with the proper action for each contact
    private GameLevel controller;
    private CameraFollower camera;
    private int gameType;

    public CollisionListener(GameLevel controller, CameraFollower camera) {

        this.controller = controller;
        this.camera = camera;
        // The game type is copied once here, so later changes to the controller's game type are not
        // seen by this listener.
        this.gameType = controller.gameType;
    }

    /**
     * Box2D calls this during the world step when two fixtures start touching, so each effect
     * below runs once per new contact, not every frame of overlap.
     */
    @Override

    public void beginContact(Contact contact) {

        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();

        Filter filterA = fixtureA.getFilterData ();
        Filter filterB = fixtureB.getFilterData ();

        // category bits: 1 = car, 606 = check point
        if (filterA.categoryBits == 1 && filterB.categoryBits == 1) {

            // A car-to-car contact needs both bodies' user data to be TrafficVehicle; both cars
            // get the yield flag, not just one of them.
            TrafficVehicle carA = (TrafficVehicle) fixtureA.getBody().getUserData();
            TrafficVehicle carB = (TrafficVehicle) fixtureB.getBody().getUserData();
            carA.setYield(true);
            carB.setYield(true);
            SoundPlayer.INSTANCE.playSound (Assets.INSTANCE.sounds.collisionSound, 3);
            controller.setAccident (true);
        }

        // Check points act only in game types 1 and 2. Box2D gives no fixed order for fixtures A and
        // B, hence the two branches below.
        if (gameType == 2 || gameType == 1) {

            // Car as fixture A, check point as fixture B.
            if (filterA.categoryBits == 1 && filterB.categoryBits == 606) {

                TrafficVehicle car = (TrafficVehicle) fixtureA.getBody().getUserData();
                // The car becomes the selected user on every check point contact, even when the
                // name below matches none of the cases.
                controller.setSelectedUser (car);
                // The name is the check_point property string that MapBodyBuilder stored as the
                // sensor body's user data.
                String checkPoint = (String) fixtureB.getBody().getUserData();

                // These are separate ifs, not else-if, but one name can match only one of them, so
                // one effect runs per contact.
                if (checkPoint.equals ("stop_line")) {

                    // A stop_line halts every car in the level, not only the one that touched it,
                    // and then turns the action on.
                    for (int i = 0; i < controller.level.cars.size; i++) {

                        TrafficVehicle trafficUser = controller.level.cars.get(i);
                        trafficUser.stopMoving ();
                    }
                    controller.setActionActive (true);
                }

                if (checkPoint.equals ("unit_stop_line")) {

                    // unit_stop_line and give_way_to_player stop only the touching car.
                    car.stopMoving ();
                }

                if (checkPoint.equals ("game_over_move_action")) {

                    controller.setActionMode (true);
                }

                if (checkPoint.equals ("action_one_point")) {

                    // The three action points map to action set indices 0, 1 and 2 on the car.
                    car.processActions (0);
                }

                if (checkPoint.equals ("action_two_point")) {

                    car.processActions (1);
                }

                if (checkPoint.equals ("action_three_point")) {

                    car.processActions (2);
                }

                if (checkPoint.equals ("hide_trajectory")) {

                    controller.level.setDrawTrajectories (false);
                }

                if (checkPoint.equals ("show_trajectory")) {

                    controller.level.setDrawTrajectories (true);
                }

                if (checkPoint.equals ("turn_signal_off")) {

                    car.setLeftSignal (false);
                    car.setRightSignal (false);
                }

                if (checkPoint.equals ("turn_right_signal_on")) {

                    car.setLeftSignal (false);
                    car.setRightSignal (true);
                }

                if (checkPoint.equals ("turn_left_signal_on")) {

                    car.setLeftSignal (true);
                    car.setRightSignal (false);
                }

                if (checkPoint.equals ("safety_point")) {
                    
                    // Progress grows only outside action mode. For example, progress 0.5 and a
                    // give-way value of 0.25 give 0.75 before road users advance.
                    if (!controller.isActionMode ()) {
                        controller.progress += controller.level.getGiveWayValue();
                        Gdx.app.log (tag, "safety check_point, giveWayValue = " + controller.progress);
                        controller.advanceRoadUsers ();
                    }
                }

                if (checkPoint.equals ("give_way_to_player")) {

                    car.stopMoving ();
                }

                if (checkPoint.equals ("left_map")) {

                    car.onGameOver ();
                }
            }

            // Car as fixture B, handled as in the branch above.
            if (filterB.categoryBits == 1 && filterA.categoryBits == 606) {

                TrafficVehicle car = (TrafficVehicle) fixtureB.getBody().getUserData();
                controller.setSelectedUser (car);
                String checkPoint = (String) fixtureA.getBody().getUserData();

                if (checkPoint.equals ("stop_line")) {

                    for (int i = 0; i < controller.level.cars.size; i++) {

                        controller.level.cars.get(i).stopMoving ();
                    }
                    controller.setActionActive (true);
                }

                // Both names stop only this car, as the separate A-side branches do.
                if (checkPoint.equals ("unit_stop_line") || checkPoint.equals ("give_way_to_player")) {

                    car.stopMoving ();
                }

                if (checkPoint.equals ("game_over_move_action")) {

                    controller.setActionMode (true);
                }

                if (checkPoint.equals ("action_one_point")) car.processActions (0);
                if (checkPoint.equals ("action_two_point")) car.processActions (1);
                if (checkPoint.equals ("action_three_point")) car.processActions (2);

                if (checkPoint.equals ("left_map")) {

                    car.onGameOver ();
                }

                // As on the A side, action mode blocks the progress gain.
                if (checkPoint.equals ("safety_point") && !controller.isActionMode ()) {

                    controller.progress += controller.level.getGiveWayValue();
                    Gdx.app.log (tag, "safety check_point, giveWayValue = " + controller.progress);
                    controller.advanceRoadUsers ();
                }

                if (checkPoint.equals ("turn_signal_off")) {

                    car.setLeftSignal (false);
                    car.setRightSignal (false);
                }

                if (checkPoint.equals ("turn_right_signal_on")) {

                    car.setLeftSignal (false);
                    car.setRightSignal (true);
                }

                if (checkPoint.equals ("turn_left_signal_on")) {

                    car.setLeftSignal (true);
                    car.setRightSignal (false);
                }

                if (checkPoint.equals ("hide_trajectory")) {

                    controller.level.setDrawTrajectories (false);
                }

                if (checkPoint.equals ("show_trajectory")) {

                    Gdx.app.log (tag, "show trajectory");
                    // Only this side logs when trajectories are shown; the effect itself matches
                    // the A side.
                    controller.level.setDrawTrajectories (true);
                }
            }
        }
    }

    /**
     * Leaving a check point or separating cars triggers nothing, so flags set in beginContact stay
     * set.
     */
    @Override
    public void endContact(Contact contact) {

    }

    /**
     * preSolve and postSolve are left empty, so Box2D's own contact response is unchanged.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }
}
