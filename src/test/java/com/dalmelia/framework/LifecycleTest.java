package com.dalmelia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalmelia.tilee.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	@Test
	public void framesStopWhilePausedAndTheEngineFollowsTheLifecycle() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		host.frame();
		int frames = Engine.calls("frame").size();

		host.controller.pause();
		assertEquals(1, Engine.calls("onPause").size());
		host.frame();
		assertEquals(frames, Engine.calls("frame").size());

		host.controller.resume();
		assertEquals(2, Engine.calls("onResume").size());
		host.frame();
		assertEquals(frames + 1, Engine.calls("frame").size());

		// A new surface, as after the context was lost.
		GlView.renderer.onSurfaceCreated(null, null);
		assertEquals(1, Engine.calls("init").size());
		assertEquals(1, Engine.calls("reInit").size());

		host.finish();
		assertEquals(1, Engine.calls("cleanup").size());
		assertEquals(1, Engine.calls("onStop").size());
	}

	@Test
	public void anFpsLimitSpacesTheFrames() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		MainActivity.glView.setFPSLimit(10);
		try {
			long start = System.nanoTime();
			for (int i = 0; i < 3; i++)
				host.frame();
			assertTrue((System.nanoTime() - start) / 1000000 >= 200);
		} finally {
			MainActivity.glView.setFPSLimit(0);
		}
	}
}
