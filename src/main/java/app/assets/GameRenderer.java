/*
 * Draws the current level. Each frame, the camera follower positions the shared camera, the tiled
 * map is drawn at 1/36 scale, and the level draws its sprites in one batch. camera is static so
 * that GameLevel can convert touches through unprojectTouch, which works only after a renderer has
 * been built.
 */
package app.assets;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.utils.Disposable;

import app.game.GameSettings;

public class GameRenderer implements Disposable
{
    private String tag = GameRenderer.class.getSimpleName();

    private GameLevel game;

    private OrthogonalTiledMapRenderer mapRenderer;

    private SpriteBatch batch;
    private ShapeRenderer shapeRenderer;
    public static OrthographicCamera camera;

    private float scale;
    private GameSettings config;

    // Debug bodies
    private Box2DDebugRenderer debugRenderer;


    public GameRenderer(GameLevel game)
    {
        this.game = game;
        init();
    }



    private void renderFrame(SpriteBatch batch)
    {
        game.cameraFollower.apply(camera);

        batch.setProjectionMatrix (camera.combined);

        mapRenderer.setView(camera);
        mapRenderer.render();

        batch.begin();

        game.level.draw(batch);
        batch.end();
    }

    public static Vector3 unprojectTouch(Vector3 screenTouch) {
        return camera.unproject(screenTouch);
    }


    private void init()
    {
        // 1/36 matches the 36 that GameLevel.loadPath divides map coordinates by, so the map and
        // the paths share world units.
        scale = 1f / 36f;
        batch = new SpriteBatch();
        shapeRenderer = new ShapeRenderer();

        camera = new OrthographicCamera(5, 5);
        camera.position.set(0, 0, 0);

        // Reads game.level.map, so the GameLevel must already have run init.
        mapRenderer = new OrthogonalTiledMapRenderer(game.level.map, scale);
        mapRenderer.setView(camera);

        camera.update();

        config = GameSettings.INSTANCE;

        debugRenderer = new Box2DDebugRenderer();
    }

    public void render()
    {
        renderFrame(batch);
    }

    public void resize(int width, int height)
    {
        // The height stays at 5 world units and the width follows the aspect ratio; a 1920 by 1080
        // screen gives 5 / 1080 * 1920, about 8.89.
        camera.viewportWidth = 5f / height * width;
        camera.update();
    }

    @Override
    public void dispose()
    {
        // Releases each GL resource this renderer created; the camera holds none.
        batch.dispose();
        shapeRenderer.dispose();
        mapRenderer.dispose();
        debugRenderer.dispose();
    }
}
