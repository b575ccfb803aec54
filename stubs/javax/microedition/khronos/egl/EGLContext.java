/*
 * Stand-in for the device's EGL (not rebuilt here): Android's EGLContext reaches native EGL in its
 * static initialiser, which Robolectric can't run. This one answers libGDX's EGL questions so that
 * Mechanism can build its GL view: eglChooseConfig finds one config, every other call answers
 * false, zero or null. It must stand before android-all on the class path.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("eglChooseConfig")) {
                        int[] numConfig = (int[]) args[4];
                        if (numConfig != null) {
                            numConfig[0] = 1;
                        }
                        return true;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    if (type == int.class) {
                        return 0;
                    }
                    return null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
