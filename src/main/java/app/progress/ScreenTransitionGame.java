/*
 * Runs one BaseScreen at a time and swaps to a new one either on the next frame or through a timed
 * ScreenTransition. setScreenWithTransition only prepares the incoming screen with show, resize,
 * one render and pause, and it takes input away. render later completes the swap: it hides the old
 * screen, resumes the new one and hands it input. While a transition runs, both screens are drawn
 * into offscreen frame buffers, and the transition blends them.
 */
package app.progress;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import app.transitions.ScreenTransition;

public abstract class ScreenTransitionGame implements ApplicationListener {

    private BaseScreen current;
    private BaseScreen next;
    private FrameBuffer currentFrame;
    private FrameBuffer nextFrame;
    private SpriteBatch batch;
    private boolean initialized;
    private float elapsed;
    private ScreenTransition transition;
    public boolean active = false;


    public void setScreen(BaseScreen screen) {
        setScreenWithTransition(screen, null);
    }

    public void setScreenWithTransition(BaseScreen screen, ScreenTransition transition) {
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        // Buffers and the batch are created on the first switch, sized from the window at that
        // moment, and are not resized afterwards.
        if (!initialized) {
            currentFrame = new FrameBuffer(Pixmap.Format.RGB888, width, height, false);
            nextFrame = new FrameBuffer(Pixmap.Format.RGB888, width, height, false);
            batch = new SpriteBatch();
            initialized = true;
        }
        next = screen;
        next.show();
        next.resize(width, height);
        // One render at zero delta gives the new screen laid-out content before it is paused.
        next.render(0);
        if (current != null) {
            current.pause();
        }
        next.pause();
        // No screen receives input until render completes the swap.
        Gdx.input.setInputProcessor(null);
        this.transition = transition;
        elapsed = 0;
    }

    @Override
    public void resume() {
        if (current != null) {
            current.resume();
        }
    }

    @Override
    public void render() {
        // Delta is capped at 1/60 s, so after a long stall a transition advances by at most one
        // frame.
        float delta = Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f);
        if (next != null) {
            float duration = this.transition != null ? this.transition.getDuration() : 0;
            // Example: with a 0.5 s transition at 60 fps, after 15 frames elapsed is 0.25 and
            // alpha is 0.5. A zero duration satisfies the check at once, so the division below
            // never sees zero.
            elapsed = Math.min(elapsed + delta, duration);
            if (this.transition == null || elapsed >= duration) {
                if (current != null) {
                    current.hide();
                }
                // Resume runs before the screen becomes current and gets its input processor.
                next.resume();
                Gdx.input.setInputProcessor(next.getInputProcessor());
                current = next;
                next = null;
                this.transition = null;
            } else {
                currentFrame.begin();
                if (current != null) {
                    current.render(delta);
                }
                currentFrame.end();
                nextFrame.begin();
                next.render(delta);
                nextFrame.end();
                float alpha = elapsed / duration;
                transition.render(batch, currentFrame.getColorBufferTexture(), nextFrame.getColorBufferTexture(), alpha);
            }
        } else {
            if (current != null) {
                current.render(delta);
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        if (current != null) {
            current.resize(width, height);
        }
        if (next != null) {
            next.resize(width, height);
        }
    }

    @Override
    public void pause() {
        if (current != null) {
            current.pause();
        }
    }

    /**
     * Both screens are hidden but not disposed; only the buffers and the batch are released here.
     */
    @Override
    public void dispose() {
        if (current != null) {
            current.hide();
        }
        if (next != null) {
            next.hide();
        }
        if (initialized) {
            currentFrame.dispose();
            current = null;
            nextFrame.dispose();
            next = null;
            batch.dispose();
            initialized = false;
        }
    }
}
