package com.zenvifen.micropool;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL thread of the game screen's GLSurfaceView and its GL10, which never draw
 * under Robolectric. Every GL call does nothing, except that glGenTextures hands out distinct ids.
 * It does the thread's part: the surface is created and sized, then frame() draws one frame.
 */
public class GlStandIn implements InvocationHandler {
    public static final long FRAME_MILLIS = 16;

    private final GL10 mGl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    private final Renderer mRenderer;
    private int mLastTextureId;

    public GlStandIn(GameActivity activity) {
        mRenderer = activity.mRenderer;
        mRenderer.onSurfaceCreated(mGl, null);
        mRenderer.onSurfaceChanged(mGl, activity.mSurfaceView.getWidth(), activity.mSurfaceView.getHeight());
    }

    /**
     * Advances the clock by a frame, runs what the views posted, then draws the frame.
     */
    public void frame() {
        ShadowLooper.idleMainLooper(FRAME_MILLIS, TimeUnit.MILLISECONDS);
        mRenderer.onDrawFrame(mGl);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("glGenTextures")) {
            IntBuffer ids = (IntBuffer) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                ids.put(ids.position() + i, ++mLastTextureId);
            }
        }
        return method.getReturnType() == int.class ? 0 : null;
    }
}
