/*
 * Checks two rules through the app's own code: which camera size platformMessage.cam picks for a
 * limit, and which store address the rate message opens when config.amazonStore is set.
 */
package com.dalmelia.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.dalmelia.tilee.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void theCameraTakesTheLargestSizeWithinTheLimitElseTheSmallest() throws Exception {
		new Host(Intent.CATEGORY_LAUNCHER);
		Camera device = Camera.open();
		List<Camera.Size> sizes = new ArrayList<>(Arrays.asList(device.new Size(640, 480), device.new Size(176, 144),
				device.new Size(320, 240)));
		// With a limit of 320, 320x240 is the largest size within it, and 640x480 is beyond it.
		assertEquals(device.new Size(320, 240), platformMessage.cam.getBestCameraSize(sizes, 320));
		// With a limit of 100, no size fits, so the smallest, 176x144, is taken.
		assertEquals(device.new Size(176, 144), platformMessage.cam.getBestCameraSize(sizes, 100));
		// Sizes of other shapes: one that fits is taken, not one beyond the limit.
		sizes = new ArrayList<>(Arrays.asList(device.new Size(640, 480), device.new Size(720, 480), device.new Size(480, 480),
				device.new Size(640, 360)));
		// Only 480x480 has a width within 480.
		assertEquals(device.new Size(480, 480), platformMessage.cam.getBestCameraSize(sizes, 480));
		device.release();
	}

	@Test
	public void withoutAnAmazonIdTheStorePageIsFoundByPackage() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		config.amazonStore = true;
		try {
			host.send("app|x|rate|");
		} finally {
			// Reset in finally, since config.amazonStore is static and would otherwise carry into
			// later tests.
			config.amazonStore = false;
		}
		assertEquals("amzn://apps/android?p=com.dalmelia.tilee", shadowOf(host.activity).getNextStartedActivity().getDataString());
	}
}
