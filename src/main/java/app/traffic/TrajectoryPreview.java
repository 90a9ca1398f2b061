/*
 * Builds and draws a dotted route preview with an arrow from the objects of a map layer. The
 * constructor reads each object's x and y and scales them to tile units. It then resamples that
 * polyline into interpolated points at a fixed progress step, and sets the arrow's position and
 * rotation from the last two raw points. draw only renders the cached dots and arrow and
 * recomputes nothing.
 */
package app.traffic;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import app.assets.Assets;

public class TrajectoryPreview {
    private String tag = TrajectoryPreview.class.getSimpleName();

    private MapLayer layer;
    private String layerName;
    /**
     * Raw layer points in tile units, in object order; at least two are needed for the arrow
     * angle.
     */
    private Array points;

    private TextureRegion dotRegion;
    private float dotWidth, dotHeight;
    private Vector2 dotOrigin;

    private TextureRegion arrowRegion;
    private float arrowWidth, arrowHeight;
    private Vector2 arrowPos;
    private Vector2 arrowOrigin;
    private float arrowAngle;

    private Vector2 currentPoint;
    private Vector2 nextPoint;

    private Array <Vector2> path;

    private float speed = 0.15f;
    /**
     * Loop fraction in [0, 1), advanced by speed times the fixed step for each sample; it is not
     * reset between resamplings.
     */
    private float progress = 0f;

    private int pointCount = 350;

    public TrajectoryPreview(MapLayer layer) {
        this.layer = layer;
        layerName = layer.getName();
        points = new Array<>();

        dotWidth = 0.5f;
        dotHeight = 0.5f;
        dotOrigin = new Vector2(dotWidth / 2f, dotHeight / 2f);

        arrowWidth = 1.2f;
        arrowHeight = 1.2f;
        arrowOrigin = new Vector2(arrowWidth / 2f, arrowHeight / 2f);

        loadLayer();
    }

    /**
     * Each sample adds 0.0024 of a loop (0.15 times 0.016), so on a fresh instance the 350 samples
     * cover progress from 0.0024 up to 0.84.
     */
    private Array resamplePath(Array <Vector2> initialPoints) {

        int n = initialPoints.size;
        Vector2[] nodes = new Vector2[n];
        for (int i = 0; i < initialPoints.size ; i++) {
            nodes[i] = initialPoints.get(i);
        }

        Array <Vector2> result = new Array<>();
        for (int i = 0; i < pointCount; i++) {
            // advance by a fixed time step
            progress += speed * 0.016f;
            // Keeps progress below 1, so the node index stays below n.
            if (progress >= 1f) progress -= 1f;

            // Example: with 10 nodes and progress 0.25, f is 2.5, which gives the midpoint of
            // nodes 2 and 3.
            float f = progress * n;
            int index = (int)f;

            currentPoint = nodes[index];
            if (index + 1 < pointCount) {
                if (index + 1 < n)
                    nextPoint = nodes[index + 1];
            } else {
                nextPoint = nodes[0];
            }

            float t = f - index;
            float x = currentPoint.x + (nextPoint.x - currentPoint.x) * t;
            float y = currentPoint.y + (nextPoint.y - currentPoint.y) * t;
            Vector2 newPoint = new Vector2(x, y);

            result.add(newPoint);
        }
        float a = angleBetween(initialPoints.get(initialPoints.size - 1), initialPoints.get(initialPoints.size - 2)) - 90;
        // Applies the same mirroring as angleBetween after a quarter-turn offset; a direction of
        // 270 gives a = 180 and an arrow angle of 180.
        arrowAngle = (a > 0f ? 360f : 0f) - a;

        arrowPos = new Vector2(initialPoints.get(initialPoints.size - 1));
        return result;
    }

    private float angleBetween(Vector2 first, Vector2 second) {
        // Converts the atan2 result from radians to degrees, giving a value from -180 to 180.
        double a = Math.atan2(second.y - first.y, second.x - first.x) * 57.2957763671875;

        // Mirrors into [0, 360): 90 becomes 270, -90 becomes 90, and 0 stays 0.
        a = (a > 0 ? 360 : 0) - a;

        return (float)a;
    }

    private void loadLayer() {
        int p = layer.getObjects().getCount();
        for (int i = 0; i < p; i++) {
            MapObject obj = layer.getObjects().get(i);

            Vector2 point = new Vector2(
                obj.getProperties().get("x", Float.class),
                obj.getProperties().get("y", Float.class)
            );
            // map pixels to tile units
            point.set(point.x / 36f, point.y / 36f);

            points.add(point);
        }

        dotRegion = Assets.INSTANCE.atlas.findRegion("trajectory_dot");
        arrowRegion = Assets.INSTANCE.atlas.findRegion("traj_arrow");

        currentPoint = new Vector2();
        nextPoint = new Vector2();

        path = resamplePath(points);
    }

    /**
     * Call between batch begin and end; the dots are drawn centred on their points first, so the
     * arrow, rotated about its centre, lands on top.
     */
    public void draw(SpriteBatch batch) {

        for (int i = 0; i < path.size; i++) {
            Vector2 point = path.get(i);
            // draw dot
            batch.draw(dotRegion.getTexture(), point.x - dotOrigin.x, point.y - dotOrigin.y, dotOrigin.x, dotOrigin.y, dotWidth, dotHeight, 1f, 1f, 0f, dotRegion.getRegionX(), dotRegion.getRegionY(), dotRegion.getRegionWidth(), dotRegion.getRegionHeight(), false, false);
        }

        // draw arrow
        batch.draw(arrowRegion.getTexture(), arrowPos.x - arrowOrigin.x, arrowPos.y - arrowOrigin.y, arrowOrigin.x, arrowOrigin.y, arrowWidth, arrowHeight, 1f, 1f, arrowAngle, arrowRegion.getRegionX(), arrowRegion.getRegionY(), arrowRegion.getRegionWidth(), arrowRegion.getRegionHeight(), false, false);

    }
}
