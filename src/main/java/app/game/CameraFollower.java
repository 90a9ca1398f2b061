/*
 * Keeps a smoothed camera position that eases toward an actor each frame, plus a clamped zoom
 * level. update moves the stored position, and apply then copies position and zoom onto a libGDX
 * camera and recomputes its matrices. Without a target, update does nothing and the position stays
 * wherever setCameraPosition last put it.
 */
package app.game;

import app.traffic.Actor2;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class CameraFollower {

    private Actor2 target;
    private final float minZoom = 0.25f;
    private final float maxZoom = 100;
    private final float followSpeed = 4f;
    private float offsetX = 0;

    private Vector2 targetPosition = new Vector2();
    private Vector2 cameraPosition = new Vector2();
    private float zoom = 1;

    public CameraFollower() {
    }

    public void apply(OrthographicCamera camera) {
        camera.position.x = cameraPosition.x;
        camera.position.y = cameraPosition.y;
        camera.zoom = zoom;
        camera.update();

    }

    public boolean hasTarget() {
        return target != null;
    }

    public void setCameraPosition(float x, float y) {
        cameraPosition.set( x, y );
    }

    public void setTarget(Actor2 target) {
        this.target = target;
    }

    /**
     * The value is clamped, so for example 0.1 becomes 0.25 and 500 becomes 100.
     */
    public void setZoom(float zoom) {
        this.zoom = MathUtils.clamp( zoom, minZoom, maxZoom );
    }

    public void update(float deltaSeconds) {
        if (!hasTarget()) {
            return;
        }
        // The point followed sits offsetX to the left of the actor and 11 units above it.
        targetPosition.set( target.position.x - offsetX, target.position.y + 11 );
        // This is the fraction of the remaining distance covered this frame: at 1/60 s, t ≈ 0.067.
        // A frame longer than 0.25 s is capped at 1, which reaches the target without passing it.
        float t = Math.min( deltaSeconds * followSpeed, 1f );
        cameraPosition.lerp( targetPosition, t );
    }
}
