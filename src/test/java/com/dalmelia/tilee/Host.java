package com.dalmelia.tilee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dalmelia.framework.GlView;
import com.dalmelia.framework.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import standin.BillingStore;
import standin.Engine;

/**
 * The Android host's part of a start: it provides the Play Store's billing service, resolves the
 * launcher activity from the manifest, runs it, and plays the GL thread through GlView.renderer.
 */
public class Host {
	static final GL10 gl = nothing(GL10.class);

	public final ActivityController<? extends Activity> controller;
	public final MainActivity activity;
	public final BillingStore store;

	/** A new process: category is Intent.CATEGORY_LAUNCHER or Intent.CATEGORY_LEANBACK_LAUNCHER. */
	public Host(String category) throws ClassNotFoundException {
		Engine.reset();
		GlView.cleanup = false;
		GlView.cleanedUp = false;

		Application app = RuntimeEnvironment.getApplication();
		// The system's UI mode follows the device's configuration, a television's included.
		UiModeManager uiMode = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
		shadowOf(uiMode).setCurrentModeType(app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK);
		store = new BillingStore(app);
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", "InAppBillingService"), store);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(app, info.activityInfo.name);
		Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

		controller = Robolectric.buildActivity(main, launch).create().start().postCreate(null).resume().visible();
		activity = (MainActivity) controller.get();
		idle();

		GlView.renderer.onSurfaceCreated(gl, null);
		GlView.renderer.onSurfaceChanged(gl, MainActivity.glView.getWidth(), MainActivity.glView.getHeight());
		idle();
	}

	/** One frame of the GL thread, then the main thread's posted work. */
	public void frame() {
		GlView.renderer.onDrawFrame(gl);
		idle();
	}

	/** Frames until the engine has no message left, then one more. */
	public void run() {
		do {
			frame();
		} while (Engine.hasMessages());
		frame();
	}

	/** The engine sends message; it is read with the next frame. */
	public void send(String message) {
		Engine.queue(message);
		frame();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pauses, stops and destroys the activity; the GL thread draws its last frame and ends. */
	public void finish() throws ReflectiveOperationException {
		controller.pause().stop().destroy();
		frame();
		Field factory = GLSurfaceView.class.getDeclaredField("mEGLContextFactory");
		factory.setAccessible(true);
		((GLSurfaceView.EGLContextFactory) factory.get(MainActivity.glView)).destroyContext(new NoEgl(), null, null);
	}

	/** An interface whose methods do nothing and give 0, false or null. */
	public static <T> T nothing(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			Class<?> result = method.getReturnType();
			if (result == boolean.class)
				return false;
			if (result == int.class)
				return 0;
			return null;
		}));
	}

	/**
	 * EGL that does nothing. A class, not a proxy: a proxy would set up EGLContext, whose native EGL
	 * the host lacks.
	 */
	public static class NoEgl implements EGL10 {
		public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] m) { return false; }
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] m) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		public int eglGetError() { return EGL_SUCCESS; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return true; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return true; }
		public boolean eglWaitGL() { return true; }
		public boolean eglWaitNative(int e, Object b) { return true; }
	}
}
