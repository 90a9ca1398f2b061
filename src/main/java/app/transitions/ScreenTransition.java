/*
 * Defines a screen transition as a fixed duration plus a render step that draws both frames at
 * progress alpha.
 */
package app.transitions;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Draws the frames of the screen being left and the screen coming in, at alpha from 0 to 1.
 */
public interface ScreenTransition {

    float getDuration();

    void render(SpriteBatch batch, Texture current, Texture next, float alpha);
}
