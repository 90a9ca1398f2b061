/* Stand-in for the device's GL ES 2 check, which Robolectric (no GL) cannot answer: the device has GL ES 2. */
package stubs;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        // Always true, with none of the EGL config query libGDX makes.
        return true;
    }
}
