/* Stand-in for the device's GL ES 2 driver, which Robolectric lacks: it accepts every call, draws nothing. */
package stubs;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class DeviceGL {

    private static final AtomicInteger ids = new AtomicInteger();

    private static final InvocationHandler driver = (proxy, method, args) -> {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (name.equals("glGetString")) return "OpenGL ES 2.0 stand-in";
        if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
        // Shader compile and link status always read 1 and framebuffers always report complete,
        // where a real driver can report failure; glGen and glCreate ids all come from one shared
        // counter.
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int pname = (Integer) args[1];
            boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
            ((IntBuffer) args[2]).put(0, ok ? 1 : 0);
            return null;
        }
        if (type == int.class) {
            boolean fresh = name.startsWith("glGen") || name.startsWith("glCreate");
            return fresh ? ids.incrementAndGet() : 0;
        }
        if (type == boolean.class) return false;
        if (type == String.class) return "";
        return null;
    };

    public static GL20 gl20() {
        return (GL20) Proxy.newProxyInstance(DeviceGL.class.getClassLoader(), new Class<?>[]{GL20.class}, driver);
    }

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(DeviceGL.class.getClassLoader(), new Class<?>[]{GL10.class}, driver);
    }
}
