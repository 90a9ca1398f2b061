/*
 * Base for the screens that ScreenTransitionGame switches between: it keeps the game so subclasses
 * can change screens, and ties dispose and resume to the shared Assets singleton.
 */
package app.progress;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import app.assets.Assets;

public abstract class BaseScreen implements Screen {
    protected ScreenTransitionGame game;

    public BaseScreen(ScreenTransitionGame game) {
        this.game = game;
    }

    public abstract void show();

    public abstract void render(float delta);

    public abstract void resize(int width, int height);

    public abstract void pause();

    public abstract void hide();

    public abstract InputProcessor getInputProcessor();

    @Override
    public void dispose() {
        Assets.INSTANCE.dispose();
    }

    @Override
    public void resume() {
        // A fresh AssetManager is built on every resume, and ScreenTransitionGame calls resume
        // when a switch completes, so a screen that keeps this method reloads assets each time it
        // becomes current.
        Assets.INSTANCE.loadAssets(new AssetManager());
    }
}
