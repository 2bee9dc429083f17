package com.dalmelia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.dalmelia.tilee.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	@Test
	public void framesStopWhilePausedAndTheEngineFollowsTheLifecycle() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		host.frame();
		int frames = Engine.calls("frame").size();

		// While paused, a frame adds no engine frame call.
		host.controller.pause();
		assertEquals(1, Engine.calls("onPause").size());
		host.frame();
		assertEquals(frames, Engine.calls("frame").size());

		host.controller.resume();
		// This is the second onResume; the first came with Host's start.
		assertEquals(2, Engine.calls("onResume").size());
		host.frame();
		assertEquals(frames + 1, Engine.calls("frame").size());

		// A new surface, as after the context was lost.
		GlView.renderer.onSurfaceCreated(null, null);
		// The first surface gave init, and this second one gives reInit, not another init.
		assertEquals(1, Engine.calls("init").size());
		assertEquals(1, Engine.calls("reInit").size());

		host.finish();
		assertEquals(1, Engine.calls("cleanup").size());
		assertEquals(1, Engine.calls("onStop").size());
	}

	@Test
	public void anFpsLimitSpacesTheFrames() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// At 10 frames a second, frames are spaced 100 ms apart. The check lets the first of three
		// frames come at once, leaving two gaps, so at least 200 ms.
		MainActivity.glView.setFPSLimit(10);
		try {
			long start = System.nanoTime();
			for (int i = 0; i < 3; i++)
				host.frame();
			assertTrue((System.nanoTime() - start) / 1000000 >= 200);
		} finally {
			// Restored even when the assertion fails, since glView is a static field of
			// MainActivity.
			MainActivity.glView.setFPSLimit(0);
		}
	}

	@Test
	public void antialiasingTakesAMultisampleConfig() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		final EGLConfig plain = new EGLConfig() {};
		final EGLConfig multisample = new EGLConfig() {};
		// Both RGB 565 with a 16 bit depth; the second has one sample buffer of 4 samples.
		EGL10 egl = new Host.NoEgl() {
			@Override
			public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] m) {
				// Reports two matching configs. The array c is filled only when the caller passes
				// one, not when it asks only for the count.
				m[0] = 2;
				if (c != null) {
					c[0] = plain;
					c[1] = multisample;
				}
				return true;
			}

			@Override
			public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) {
				if (a == EGL10.EGL_RED_SIZE || a == EGL10.EGL_BLUE_SIZE)
					v[0] = 5;
				else if (a == EGL10.EGL_GREEN_SIZE)
					v[0] = 6;
				else if (a == EGL10.EGL_DEPTH_SIZE)
					v[0] = 16;
				else if (a == EGL10.EGL_SAMPLE_BUFFERS)
					v[0] = c == multisample ? 1 : 0;
				else if (a == EGL10.EGL_SAMPLES)
					v[0] = c == multisample ? 4 : 0;
				else
					v[0] = 0;
				return true;
			}
		};
		// GLSurfaceView keeps its chooser in this private field, so it is read by reflection and
		// called directly with the fake EGL.
		Field chooser = GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
		chooser.setAccessible(true);
		GlView view = new GlView(host.activity, false, 16, 0, 4);
		// With these constructor arguments, the chooser is expected to pick the config with 4
		// samples, since the two configs differ in nothing else.
		assertSame(multisample, ((GLSurfaceView.EGLConfigChooser) chooser.get(view)).chooseConfig(egl, null));
	}
}
