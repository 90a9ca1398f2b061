/*
 * Wraps a Box2D body as a gdx-ai Steerable. Behaviours read position, velocity and angle straight
 * from the body, and update feeds their output back: it asks the behaviour for an acceleration,
 * applies the linear part as a force, then either applies the angular part as torque or snaps the
 * heading to the direction of motion. Finally it caps the speed. The speed and acceleration limits
 * are plain fields for the behaviour to read through the getters. Only maxLinearSpeed is applied
 * here, by update's clamp.
 */
package app.steering;

import com.badlogic.gdx.ai.steer.Steerable;
import com.badlogic.gdx.ai.steer.SteeringAcceleration;
import com.badlogic.gdx.ai.steer.SteeringBehavior;
import com.badlogic.gdx.ai.steer.behaviors.FollowPath;
import com.badlogic.gdx.ai.utils.Location;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * A steerable Box2D body. Each update the steering behaviour's linear output is applied to the
 * body as a force; an orientation of 0 faces +y. Unless facing is independent, the body turns to
 * face where it moves.
 */
public class SteeringAgent implements Steerable<Vector2> {

    private final Body body;
    private final boolean independentFacing;
    private final float boundingRadius;
    private boolean tagged;
    /**
     * Vector2.isZero compares the squared speed with this margin, so 0.001 leaves the heading
     * alone below a speed of about 0.032. A nearly stopped body keeps its last facing.
     */
    private float zeroLinearSpeedThreshold = 0.001f;
    private float maxLinearSpeed, maxLinearAcceleration, maxAngularSpeed, maxAngularAcceleration;
    private SteeringBehavior<Vector2> steeringBehavior;
    /**
     * Reused on every update, so calculateSteering writes into the same vector each step.
     */
    private final SteeringAcceleration<Vector2> output = new SteeringAcceleration<>(new Vector2());

    public SteeringAgent(Body body, boolean independentFacing, float boundingRadius) {
        this.body = body;
        this.independentFacing = independentFacing;
        this.boundingRadius = boundingRadius;
    }

    public Body getBody() {
        return body;
    }

    public void setFollowPath(FollowPath<Vector2, ?> followPath) {
        setSteeringBehavior(followPath);
    }

    public void setSteeringBehavior(SteeringBehavior<Vector2> steeringBehavior) {
        this.steeringBehavior = steeringBehavior;
    }

    public void update(float deltaTime) {
        // Without a behaviour the body is not driven, turned or clamped here.
        if (steeringBehavior == null) return;
        steeringBehavior.calculateSteering(output);
        if (!output.linear.isZero()) {
            // The linear output is applied as a force, so the body's mass scales the resulting
            // acceleration.
            body.applyForceToCenter(output.linear, true);
        }
        if (independentFacing) {
            if (output.angular != 0) body.applyTorque(output.angular, true);
        } else {
            Vector2 velocity = body.getLinearVelocity();
            if (!velocity.isZero(zeroLinearSpeedThreshold)) {
                // Angular velocity is zeroed so that physics does not turn the body away from the
                // heading set just below.
                body.setAngularVelocity(0);
                // Example: velocity (0, 1) gives atan2(-0, 1) = 0, facing +y; velocity (1, 0)
                // gives atan2(-1, 0) = -π/2.
                body.setTransform(body.getPosition(), vectorToAngle(velocity));
            }
        }
        // A force applied above changes the velocity only at the next world step, so this clamp
        // acts on the velocity from the previous step.
        Vector2 velocity = body.getLinearVelocity();
        float speed = velocity.len();
        // With maxLinearSpeed left at 0, any moving body is scaled to a stop, so the limit must be
        // set before use.
        if (speed > maxLinearSpeed) {
            body.setLinearVelocity(velocity.scl(maxLinearSpeed / speed));
        }
    }

    @Override
    public Vector2 getLinearVelocity() {
        return body.getLinearVelocity();
    }

    @Override
    public float getAngularVelocity() {
        return body.getAngularVelocity();
    }

    @Override
    public float getBoundingRadius() {
        return boundingRadius;
    }

    @Override
    public boolean isTagged() {
        return tagged;
    }

    @Override
    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    @Override
    public Vector2 getPosition() {
        return body.getPosition();
    }

    @Override
    public float getOrientation() {
        return body.getAngle();
    }

    @Override
    public void setOrientation(float orientation) {
        body.setTransform(body.getPosition(), orientation);
    }

    @Override
    public float vectorToAngle(Vector2 vector) {
        // Inverse of angleToVector: angle 0 is +y, and a positive angle turns towards -x.
        return (float) Math.atan2(-vector.x, vector.y);
    }

    @Override
    public Vector2 angleToVector(Vector2 outVector, float angle) {
        return outVector.set(-(float) Math.sin(angle), (float) Math.cos(angle));
    }

    @Override
    public Location<Vector2> newLocation() {
        // Any behaviour that asks its owner for a new location throws here.
        throw new UnsupportedOperationException();
    }

    @Override
    public float getZeroLinearSpeedThreshold() {
        return zeroLinearSpeedThreshold;
    }

    @Override
    public void setZeroLinearSpeedThreshold(float value) {
        zeroLinearSpeedThreshold = value;
    }

    @Override
    public float getMaxLinearSpeed() {
        return maxLinearSpeed;
    }

    @Override
    public void setMaxLinearSpeed(float maxLinearSpeed) {
        this.maxLinearSpeed = maxLinearSpeed;
    }

    @Override
    public float getMaxLinearAcceleration() {
        return maxLinearAcceleration;
    }

    @Override
    public void setMaxLinearAcceleration(float maxLinearAcceleration) {
        this.maxLinearAcceleration = maxLinearAcceleration;
    }

    @Override
    public float getMaxAngularSpeed() {
        return maxAngularSpeed;
    }

    @Override
    public void setMaxAngularSpeed(float maxAngularSpeed) {
        this.maxAngularSpeed = maxAngularSpeed;
    }

    @Override
    public float getMaxAngularAcceleration() {
        return maxAngularAcceleration;
    }

    @Override
    public void setMaxAngularAcceleration(float maxAngularAcceleration) {
        this.maxAngularAcceleration = maxAngularAcceleration;
    }
}
