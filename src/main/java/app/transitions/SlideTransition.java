/*
 * Draws one step of a slide between two screen frames. create fixes the duration, direction, slide
 * mode and easing. offsetX and offsetY turn eased progress into a pixel shift, and render draws
 * the still frame at the origin with the moving frame at that shift.
 */
package app.transitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;

/**
 * Slides the next screen in over the current one, or the current one out over the next. Direction
 * 1 moves left, 2 right, 3 up and 4 down.
 */
public class SlideTransition implements ScreenTransition {

    /**
     * Any other direction value gives zero offsets, so the moving frame covers the other one for
     * the whole transition.
     */
    public static final int LEFT = 1, RIGHT = 2, UP = 3, DOWN = 4;

    private final float duration;
    private final int direction;
    private final boolean slideOut;
    private final Interpolation interpolation;

    private SlideTransition(float duration, int direction, boolean slideOut, Interpolation interpolation) {
        this.duration = duration;
        this.direction = direction;
        this.slideOut = slideOut;
        this.interpolation = interpolation;
    }

    public static SlideTransition create(float duration, int direction, boolean slideOut, Interpolation interpolation) {
        return new SlideTransition(duration, direction, slideOut, interpolation);
    }

    @Override
    public float getDuration() {
        return duration;
    }

    /**
     * Offset of the moving frame in pixels: it starts a whole screen away when sliding in and ends
     * a whole screen away when sliding out.
     */
    public float offsetX(float alpha, float width) {
        // The shift counts down from a full screen when sliding in and up from zero when sliding
        // out. For example, with linear easing, alpha 0.25 and width 480, sliding in gives 0.75 ×
        // 480 = 360.
        float shift = (slideOut ? interpolation.apply(alpha) : 1 - interpolation.apply(alpha)) * width;
        return direction == LEFT ? shift : direction == RIGHT ? -shift : 0;
    }

    public float offsetY(float alpha, float height) {
        float shift = (slideOut ? interpolation.apply(alpha) : 1 - interpolation.apply(alpha)) * height;
        return direction == DOWN ? shift : direction == UP ? -shift : 0;
    }

    @Override
    public void render(SpriteBatch batch, Texture current, Texture next, float alpha) {
        float w = current.getWidth();
        float h = current.getHeight();
        float x = offsetX(alpha, w);
        float y = offsetY(alpha, h);
        Texture under = slideOut ? next : current;
        Texture over = slideOut ? current : next;
        // The offsets place an incoming frame on its start side, so negating them sends an
        // outgoing frame off the other side. Sliding out to the left at linear alpha 0.25 with
        // width 480 puts the current frame at x = -120.
        if (slideOut) {
            x = -x;
            y = -y;
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The projection spans the current frame's pixel size, and both frames are stretched to w
        // × h, so a next frame of another size still fills the screen.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, w, h);
        batch.begin();
        // The final true flips each texture vertically as it is drawn.
        batch.draw(under, 0, 0, 0, 0, w, h, 1, 1, 0, 0, 0, under.getWidth(), under.getHeight(), false, true);
        batch.draw(over, x, y, 0, 0, w, h, 1, 1, 0, 0, 0, over.getWidth(), over.getHeight(), false, true);
        batch.end();
    }
}
