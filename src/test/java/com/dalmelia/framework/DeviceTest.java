package com.dalmelia.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.dalmelia.tilee.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import standin.Engine;

/**
 * Checks that device input and services reach the engine: sensor values, camera frames and photos,
 * network state, clipboard, vibration, battery level and the display cutout. Hardware is set up on
 * Robolectric's shadows before Host launches the app, because the activity reads availability
 * while it is created. Events are then sent, and the engine calls recorded by Engine are compared.
 * Host.idle runs posted work, so broadcast results arrive before each check.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	/**
	 * The application whose system services the app looks up.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void sensorsReportUntilDeactivated() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		// Both sensors are added before launch, when the activity asks whether they exist.
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(gyroscope);
		Host host = new Host(Intent.CATEGORY_LAUNCHER);

		host.send("accelerometer|x|activate|");
		host.send("gyroscope|x|activate|");
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {1, 2, 3}).build(), accelerometer);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(gyroscope).setValues(new float[] {4, 5, 6}).build(), gyroscope);
		// Each sensorSet call carries the sensor's index and its three values, in the order the
		// events were sent.
		assertEquals(Arrays.asList(Arrays.asList(0, 1f, 2f, 3f), Arrays.asList(2, 4f, 5f, 6f)), Engine.calls("sensorSet"));

		host.send("accelerometer|x|deactivate|");
		// Deactivating one sensor removes only its own listener.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		host.send("gyroscope|x|deactivate|");
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void theCameraPreviewsPhotographsAndIsReleased() throws Exception {
		// The flash feature is set before launch so that withFlash switches the torch on.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		host.send("camera|x|activate|withFlash");
		// The camera object is read through the private field cam. It is read again after pause
		// and resume and after a resolution change, because the object is replaced.
		Field field = camera.class.getDeclaredField("cam");
		field.setAccessible(true);
		Camera device = (Camera) field.get(platformMessage.cam);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getParameters().getFlashMode());
		assertTrue(shadowOf(device).isPreviewing());
		// Paused and resumed, the camera is opened again.
		host.controller.pause().resume();
		device = (Camera) field.get(platformMessage.cam);
		assertTrue(shadowOf(device).isPreviewing());

		// A preview frame reaches the engine with its bytes, the preview width and height, and
		// true.
		shadowOf(device).invokePreviewCallback(new byte[] {1, 2, 3});
		Camera.Size preview = device.getParameters().getPreviewSize();
		List<Object> image = Engine.calls("cameraImage").get(0);
		assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) image.get(0));
		assertEquals(Arrays.asList(preview.width, preview.height, true), image.subList(1, 4));

		host.send("camera|x|takePhoto|");
		assertEquals(1, Engine.calls("cameraImageJPEG").size());

		// A maximum preview resolution of 640 reopens the camera with a preview size no larger
		// than 640 on either side.
		host.send("camera|settings|maxPreviewResolution|640");
		Camera reopened = (Camera) field.get(platformMessage.cam);
		Camera.Size size = reopened.getParameters().getPreviewSize();
		assertTrue(size.width <= 640 && size.height <= 640);

		host.send("camera|x|deactivate|");
		assertTrue(shadowOf(reopened).isReleased());
	}

	@Test
	public void networkClipboardVibrationAndBatteryReachTheirEnds() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// A broadcast without extras tells nothing.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// With EXTRA_NO_CONNECTIVITY false, the default network is read. Setting it roaming and
		// resending gives a second state, and a Wi-Fi state broadcast after Wi-Fi is made the
		// active network gives a third.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		Host.idle();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivity.getActiveNetworkInfo().setRoaming(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		Host.idle();
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE").putExtra("networkInfo", 1));
		Host.idle();
		// connected, wifi, mobile, roaming, metered: the default mobile network, roaming, then Wi-Fi.
		assertEquals(Arrays.asList(Arrays.asList(true, false, true, false, true), Arrays.asList(true, false, true, true, true),
				Arrays.asList(true, true, false, false, false)), Engine.calls("networkState"));

		// Copy sets the system clipboard, and readClipboard reads the same text back.
		host.send("clipboard|copy|some text|");
		assertEquals("some text", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("some text", CppCom.readClipboard());

		// The vibrate argument is the duration in milliseconds.
		host.send("device|vibrate|300|");
		assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// Sent sticky, like the system's battery broadcast; the receiver divides level by scale,
		// so 40 / 50 gives 0.8.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
				.putExtra(BatteryManager.EXTRA_SCALE, 50));
		Host.idle();
		assertEquals(Arrays.asList(0.8f), Engine.calls("batteryLevel").get(0));
	}

	@Test
	public void aCutoutNarrowsTheSafeArea() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// The cutout takes 80 pixels off the top edge. The view is replaced by one that reports
		// these insets, and the renderer is resized directly to 1080 by 2340 with no GL object.
		final WindowInsets insets = new WindowInsets.Builder()
				.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null)).build();
		MainActivity.glView = new GlView(host.activity) {
			@Override
			public WindowInsets getRootWindowInsets() {
				return insets;
			}
		};
		GlView.renderer.onSurfaceChanged(null, 1080, 2340);
		// 2340 minus 80 leaves a safe height of 2260. Resize gets the full size and then the safe
		// size, and this is its second call.
		assertEquals(Arrays.asList(0, 0, 1080, 2260), Engine.calls("setSafeArea").get(0));
		assertEquals(Arrays.asList(0, 0, 1080, 2340, 1080, 2260), Engine.calls("resize").get(1));
	}
}
