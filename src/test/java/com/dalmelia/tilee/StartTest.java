/*
 * Starts each launcher entry in the Robolectric host and checks the start sequence the engine
 * sees. The phone category resolves Main, and the leanback category under the television qualifier
 * resolves TvMain. Both must report device data first, then main, each availability exactly once,
 * and init, resize and frame in that order.
 */
package com.dalmelia.tilee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalmelia.framework.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Engine;

/**
 * The start of each app in the Robolectric host. With -Dengine.messages=FILE the engine stand-in
 * hands out that file's messages while the app runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void phone() throws Exception {
		assertStarted(Intent.CATEGORY_LAUNCHER, Main.class, "phone");
	}

	@Test
	@Config(qualifiers = "television")
	public void tv() throws Exception {
		assertStarted(Intent.CATEGORY_LEANBACK_LAUNCHER, TvMain.class, "tv");
	}

	private static void assertStarted(String category, Class<?> activity, String deviceType) throws Exception {
		Host host = new Host(category);
		assertEquals(activity, host.activity.getClass());
		int width = MainActivity.glView.getWidth();
		int height = MainActivity.glView.getHeight();
		// Runs frames until the engine's message queue is drained, then finishes, so the whole
		// sequence from start to stop is recorded.
		host.run();
		host.finish();

		List<String> names = new ArrayList<>();
		for (Engine.Call call : Engine.calls())
			names.add(call.name);
		assertEquals("deviceData", names.get(0));
		// Index 7 of deviceData's arguments is deviceType, the eighth parameter.
		assertEquals(deviceType, Engine.calls("deviceData").get(0).get(7));
		assertEquals("main", names.get(1));
		for (String has : new String[] {"setTouchAvailable", "setKeyboardAvailable", "accelerometerAvailable",
				"gyroAvailable", "cameraAvailable"})
			assertEquals(has, 1, Engine.calls(has).size());
		// indexOf gives the first call of each name, so these checks compare first occurrences.
		assertTrue(names.indexOf("init") < names.indexOf("resize"));
		assertTrue(width > 0 && height > 0);
		assertTrue(names.indexOf("resize") < names.indexOf("frame"));
		// No cutout: the safe area is the whole surface, at 0, 0.
		List<Object> resize = Engine.calls("resize").get(0);
		// The arguments are x, y, screen width and height, then width and height.
		assertEquals(Arrays.asList(0, 0, width, height, width, height), resize);
	}
}
