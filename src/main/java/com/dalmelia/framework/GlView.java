/*
 * Hosts an OpenGL ES 2.0 surface whose render thread drives the app's frame loop through CppCom.
 * The view picks an EGL config and context through ConfigChooser and ContextFactory, and the
 * Renderer forwards surface creation, resizing and each frame to CppCom. Static flags shared by
 * the UI thread and the render thread (paused, surfaceDestroyed, cleanup, cleanedUp) decide
 * whether a frame runs app code, performs a one-time cleanup, or only clears the screen. Losing
 * the EGL context sets surfaceDestroyed, which holds back frames and resume calls until the next
 * onSurfaceCreated re-initialises through CppCom.reInit.
 */
package com.dalmelia.framework;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GlView extends GLSurfaceView {

    /**
     * Start of the current frame interval in milliseconds; reset on surface creation and after
     * each throttled frame, and read by draw to work out how long to sleep.
     */
    private static long startTime = System.currentTimeMillis();

    private static String TAG = "logging";
    private static final boolean DEBUG = false;

    /**
     * Target frames per second; 0 turns throttling off in draw.
     */
    private static int fpsLimit = 0;

    private static int surfaceWidth = 0;
    private static int surfaceHeight = 0;

    /**
     * Written on the UI thread by onPause and onResume and read on the render thread in draw,
     * where it swaps a normal frame for a plain screen clear.
     */
    private static boolean paused = false;
    /**
     * Set in ContextFactory.destroyContext and cleared in onSurfaceCreated; while it is set, draw
     * skips frames and onResume does not call CppCom.onResume.
     */
    private static boolean surfaceDestroyed = false;

    /**
     * Set elsewhere to request shutdown; the next draw runs CppCom.cleanup on the render thread
     * and sets cleanedUp, and after that no more frames run.
     */
    public static boolean cleanup = false;
    public static boolean cleanedUp = false;

    public static Renderer renderer = null;

    /**
     * Coverage-sampling attribute ids; when any config reports coverage samples, ConfigChooser
     * matches antialiasing against these instead of the regular sample-buffer attribute.
     */
    static int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
    static int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

    public GlView(Context context) {
        super(context);

        // Defaults: an opaque 5/6/5 colour config with depth, stencil and antialiasing requests of
        // 0.
        init(false, 0, 0, 0);
    }

    public GlView(Context context,
                  boolean translucent,
                  int depth, int stencil, int antialiasing) {
        super(context);

        init(translucent, depth, stencil, antialiasing);
    }

    /**
     * Sets up the config chooser, context factory and client version before setRenderer, which is
     * the point where GLSurfaceView starts its render thread.
     */
    private void init(boolean translucent,
                      int depth,
                      int stencil, int antialiasing) {
        /*
         * By default, GLSurfaceView() creates a RGB_565 opaque surface.
         * If we want a translucent one, we should change the surface's
         * format here, using PixelFormat.TRANSLUCENT for GL Surfaces
         * is interpreted as any 32-bit surface with alpha by SurfaceFlinger.
         */
        if (translucent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        setEGLContextFactory(new ContextFactory());

        ConfigChooser configChooser;
        if (translucent) {
            // ConfigChooser matches these colour sizes exactly: 8/8/8/8 with alpha for a
            // translucent view, 5/6/5 with no alpha otherwise.
            configChooser = new ConfigChooser(8, 8, 8, 8, depth, stencil, antialiasing);
        } else {
            configChooser = new ConfigChooser(5, 6, 5, 0, depth, stencil, antialiasing);
        }

        setEGLConfigChooser(configChooser);

        // Runs after the translucent branch above, so the holder format ends up as RGBA_8888 in
        // both cases.
        this.getHolder().setFormat(PixelFormat.RGBA_8888);

        // Version 2 here matches the client version that ContextFactory puts in its attribute
        // list.
        setEGLContextClientVersion(2);
        renderer = new Renderer();
        setRenderer(renderer);

        if (Build.VERSION.SDK_INT >= 11) {
            // Asks GLSurfaceView to keep the context across pauses, so destroyContext and a later
            // reInit need not happen on every pause; the method exists only from API level 11.
            setPreserveEGLContextOnPause(true);
        }
    }

    public void setFPSLimit(int fps) {
        // Takes effect on the next frame; for example, 30 gives a 33 ms frame interval in draw.
        fpsLimit = fps;
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on draw clears the screen instead of running frames; CppCom.onPause is called
        // after GLSurfaceView has paused.
        paused = true;
        CppCom.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        // If the context was lost while paused, CppCom is brought back through reInit in
        // onSurfaceCreated, so onResume is not sent here.
        if (!surfaceDestroyed)
            CppCom.onResume();
    }

    /**
     * Static nested class; apart from its created flag it reads and writes GlView's static fields.
     */
    public static class Renderer implements GLSurfaceView.Renderer {

        /**
         * Tells the first onSurfaceCreated, which calls CppCom.init, apart from later ones after a
         * context loss, which call CppCom.reInit.
         */
        boolean created = false;

        @Override
        public void onDrawFrame(GL10 gl) {
            this.draw(gl);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            // Records the full surface size and refreshes the safe area; CppCom.resize then gets
            // the safe-area origin, the full width and height, and the safe-area size, in that
            // order.
            surfaceWidth = w;
            surfaceHeight = h;

            DeviceInfo.screenWidth = w;
            DeviceInfo.screenHeight = h;
            DeviceInfo.setSafeArea(MainActivity.glView);

            CppCom.resize(DeviceInfo.safeAreaX, DeviceInfo.safeAreaY, w, h,
                    DeviceInfo.safeAreaWidth, DeviceInfo.safeAreaHeight);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Restarts the frame interval, so the first draw after creation measures its elapsed
            // time from here.
            startTime = System.currentTimeMillis();

            if (!created) {
                DeviceInfo.setSafeArea(MainActivity.glView);
                CppCom.init();
            }
            else {
                DeviceInfo.setSafeArea(MainActivity.glView);
                CppCom.reInit();
            }

            // Re-enables frames in draw and lets onResume call CppCom.onResume again.
            surfaceDestroyed = false;
            created = true;
        }

        /**
         * Runs on the render thread once per frame. A normal frame runs only when no cleanup is
         * requested or done, the surface is live and the view is not paused.
         */
        public void draw(GL10 gl) {
            if (!cleanup && !cleanedUp &&
                !surfaceDestroyed && !paused) {
                // FPS limit
                if(fpsLimit != 0) {
                    // Example: fpsLimit 30 gives 1000 / 30 = 33 ms; if 10 ms have passed since
                    // startTime, the thread sleeps 23 ms. Integer division makes the interval 0
                    // when fpsLimit is above 1000, so no sleep happens then.
                    long elapsedTime = System.currentTimeMillis() - startTime;

                    if (elapsedTime < (1000 / fpsLimit)) {
                        try {
                            Thread.sleep((1000 / fpsLimit) - elapsedTime);
                        } catch (Exception e) {
                        }
                    }

                    // The interval restarts after the sleep, so time spent in update and frame
                    // counts toward the next interval.
                    startTime = System.currentTimeMillis();
                }

                // Order within each frame: MainActivity.states.update, then CppCom.frame, then
                // platformMessage.getMessages.
                MainActivity.states.update();

                CppCom.frame();

                platformMessage.getMessages();
            } else if (cleanup && !cleanedUp) {
                // Runs only on the first draw after cleanup is set, because once cleanedUp is true
                // both branches are skipped.
                CppCom.cleanup();

                cleanedUp = true;
            }

            if (cleanup || paused) {
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            }
        }
    }

    /**
     * Creates the ES 2 context. On destruction it tells CppCom to stop and marks the surface
     * destroyed before the context is freed.
     */
    private static class ContextFactory implements EGLContextFactory {
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            Log.v(TAG, "creating OpenGL ES 2.0 context");
            // Drains and logs any errors left by earlier EGL calls, so the check after creation
            // reports only errors from eglCreateContext.
            checkEglError("Before eglCreateContext", egl);
            // Key/value pairs ended by EGL_NONE that request client version 2; no shared context
            // is passed.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext eglContext) {
            // CppCom.onStop runs while the context still exists; surfaceDestroyed then blocks
            // frames and resume until onSurfaceCreated runs again.
            CppCom.onStop();
            surfaceDestroyed = true;
            egl.eglDestroyContext(display, eglContext);
        }
    }

    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        // eglGetError returns the pending error and resets it, so the loop logs each error in hex
        // until EGL_SUCCESS comes back.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    /**
     * Chooses a config in two passes. It first clamps the requested depth, stencil and
     * antialiasing to what the driver's configs offer. It then returns the first config with
     * exactly the requested colour sizes that meets those clamped values.
     */
    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

        /**
         * EGL_RENDERABLE_TYPE bit that limits the query to ES 2 capable configs.
         */
        private static int EGL_OPENGL_ES2_BIT = 4;
        /* This EGL config specification is used to specify 2.0 rendering.
         * We use a minimum size of 4 bits for red/green/blue, but will
         * perform actual matching in chooseConfig() below.
         */
        private static int[] s_configAttribs2 =
                {
                        EGL10.EGL_RED_SIZE, 4,
                        EGL10.EGL_GREEN_SIZE, 4,
                        EGL10.EGL_BLUE_SIZE, 4,
                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_NONE
                };

        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil, int antialiasing) {
            mRedSize = r;
            mGreenSize = g;
            mBlueSize = b;
            mAlphaSize = a;
            mDepthSize = depth;
            mStencilSize = stencil;
            mAntialiasing = antialiasing;
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            /* Get the number of minimally matching EGL configurations */
            int[] num_config = new int[1];
            // Two-call pattern: a null array first returns only the count, then an array of that
            // size is filled. Throws IllegalArgumentException when no config meets the minimum
            // spec.
            egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);

            int numConfigs = num_config[0];

            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            /* Allocate then read the array of minimally matching EGL configs */
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config);

            return chooseConfig(egl, display, configs);
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
                                      EGLConfig[] configs) {
            // First pass: for each attribute, best_ ends as the largest value any config offers
            // and param_ as the smallest positive one, left at Integer.MAX_VALUE when no config
            // has a positive value.
            int param_depth_size = Integer.MAX_VALUE;
            int param_stencil_size = Integer.MAX_VALUE;
            int param_sample_buffers = Integer.MAX_VALUE;
            int param_sample_coverage_size = Integer.MAX_VALUE;

            int best_depth_size = 0;
            int best_stencil_size = 0;
            int best_sample_buffers = 0;
            int best_sample_coverage_size = 0;

            for(EGLConfig config : configs) {
                int nDS = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int nMSB = findConfigAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS, 0);
                int nSC = findConfigAttrib(egl, display, config, EGL_COVERAGE_SAMPLES_NV, 0);
                int nStencil = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

                best_depth_size = Math.max(best_depth_size, nDS);
                best_stencil_size = Math.max(best_stencil_size, nStencil);
                best_sample_buffers = Math.max(best_sample_buffers, nMSB);
                best_sample_coverage_size = Math.max(best_sample_coverage_size, nSC);

                if (nDS > 0)
                    param_depth_size = Math.min(param_depth_size, nDS);

                if (nStencil > 0)
                    param_stencil_size = Math.min(param_stencil_size, nStencil);

                if (nMSB > 0)
                    param_sample_buffers = Math.min(param_sample_buffers, nMSB);

                if (nSC > 0)
                    param_sample_coverage_size = Math.min(param_sample_coverage_size, nSC);
            }

            // A request above the best offer drops to it, and a negative depth request becomes the
            // smallest positive depth. Example: with depths 16 and 24 on offer, -1 gives 16 and 32
            // gives 24.
            if (mDepthSize > best_depth_size) {
                mDepthSize = best_depth_size;
            } else if (mDepthSize < 0) {
                if (mDepthSize < param_depth_size)
                    mDepthSize = param_depth_size;
            }

            // For a positive stencil request the same rules apply: with stencils 0 and 8 on offer,
            // 1 rises to 8, 16 drops to 8 and 0 stays 0.
            if (mStencilSize > best_stencil_size) {
                mStencilSize = best_stencil_size;
            }
            else if (mStencilSize > 0) {
                if(mStencilSize < param_stencil_size)
                    mStencilSize = param_stencil_size;
            }

            boolean coverage = false;

            // Coverage sampling is used whenever any config reports a positive
            // coverage sample count; otherwise regular sample buffers are used.
            if(best_sample_coverage_size > 0) {
                // Example: with coverage counts 0, 2 and 4 on offer, a request of 8 drops to 4 and
                // a request of 1 rises to 2.
                if (mAntialiasing > best_sample_coverage_size) {
                    mAntialiasing = best_sample_coverage_size;
                } else if (mAntialiasing > 0) {
                    if (mAntialiasing < param_sample_coverage_size)
                        mAntialiasing = param_sample_coverage_size;
                }
                coverage = true;
            }
            else
            {
                // Without coverage sampling, the request is clamped against EGL_SAMPLE_BUFFERS
                // counts, not against sample counts.
                if (mAntialiasing > best_sample_buffers) {
                    mAntialiasing = best_sample_buffers;
                } else if (mAntialiasing > 0) {
                    if (mAntialiasing < param_sample_buffers)
                        mAntialiasing = param_sample_buffers;
                }
                coverage = false;
            }

            // Second pass: configs are tried in the order EGL returned them, and each must have at
            // least the clamped depth and stencil.
            for (EGLConfig config : configs) {
                int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

                if ((d >= mDepthSize) && (s >= mStencilSize)) {
                    int red = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int green = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int blue = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int alpha = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

                    final int samples = findConfigAttrib(egl, display, config, EGL10.EGL_SAMPLES, 0);
                    final int msb = findConfigAttrib(egl, display, config, EGL_COVERAGE_BUFFERS_NV, 0);
                    final int sampleBuffers = findConfigAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS, 0);
                    int msc = findConfigAttrib(egl, display, config, EGL_COVERAGE_SAMPLES_NV, 0);
                    // In regular mode the value compared is the sample-buffer count, which is what
                    // mAntialiasing was clamped against above.
                    if (!coverage)
                        msc = sampleBuffers;

                    Log.d("logging", "OpenGL config: rgba=" + red + green + blue + alpha + ", depth=" + d + ", stencil=" + s + ", antialiasing=" + msc);

                    if ((red == mRedSize) && (green == mGreenSize) && (blue == mBlueSize) && (alpha == mAlphaSize)) {
                        // A non-zero request also needs the buffer flag of the chosen mode to be
                        // 1: EGL_SAMPLE_BUFFERS in regular mode, the coverage-buffer attribute in
                        // coverage mode.
                        if ((msc == mAntialiasing) &&
                                (
                                    (mAntialiasing == 0) ||
                                    ((sampleBuffers == 1) && (!coverage)) ||
                                    ((msb == 1) && (coverage))
                                )
                           )
                        {
                            Log.d("logging", "config found");
                            Log.d("logging", " --> OpenGL config: rgba=" + red + green + blue + alpha + ", depth=" + d + ", stencil=" + s + ", antialiasing=" + msc);

                            return config;
                        }
                    }
                }
            }

            // Reached when no config passes, so the chooser returns null.
            return null;
        }

        private int findConfigAttrib(EGL10 egl,
                                     EGLDisplay display,
                                     EGLConfig config,
                                     int attribute, int defaultValue) {
            // Reads through the one-element mValue buffer; returns defaultValue, which is 0 at
            // every call here, when the query fails.
            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }
            return defaultValue;
        }

        private int[] mValue = new int[1];

        // Subclasses can adjust these values:
        protected int mRedSize;
        protected int mGreenSize;
        protected int mBlueSize;
        protected int mAlphaSize;
        /**
         * chooseConfig overwrites these with its clamped values, so a later call starts from the
         * clamped numbers.
         */
        protected int mDepthSize;
        protected int mStencilSize;
        protected int mAntialiasing;
    }
}
