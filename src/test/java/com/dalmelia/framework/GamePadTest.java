/*
 * Follows a gamepad through the app from attach to detach. Devices are given engine slots, their
 * keys and axes reach the engine on the next frame, vibration is passed to the input system, and a
 * freed slot is reused. Devices are added on Robolectric's InputManager shadow. The app's device
 * listeners are then told through the platform's InputManagerGlobal, whose private fields are
 * reached by reflection.
 */
package com.dalmelia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalmelia.tilee.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class GamePadTest {

	/**
	 * A device with both gamepad and joystick sources, a vibrator and an X axis from -1 to 1; its
	 * descriptor pad-id is the name the engine receives.
	 */
	private static InputDevice pad(int id) {
		return new InputDevice.Builder().setId(id).setName("pad " + id).setDescriptor("pad-" + id)
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).setHasVibrator(true)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build();
	}

	/** As the input system does when a device comes or goes: each device listener is told. */
	private static void tellListeners(int message, int deviceId) throws ReflectiveOperationException {
		// Reads InputManagerGlobal's private listener list, where each entry is a Handler. Each is
		// sent the given message with the device id as its first argument, and idling delivers
		// them.
		Field listeners = InputManagerGlobal.class.getDeclaredField("mInputDeviceListeners");
		listeners.setAccessible(true);
		for (Object delegate : (List<?>) listeners.get(InputManagerGlobal.getInstance()))
			((Handler) delegate).obtainMessage(message, deviceId, 0).sendToTarget();
		Host.idle();
	}

	@Test
	public void aGamepadIsFollowedFromAttachToDetach() throws Exception {
		InputManager inputManager = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
		// Pad 7 exists before launch, so it is found at start and takes slot 0, with its
		// descriptor as its name and its X axis reported as available.
		shadowOf(inputManager).addInputDevice(pad(7));
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		assertEquals(Arrays.asList(Arrays.asList(0, "pad-7")), Engine.calls("gamePadSetName"));
		assertEquals(Arrays.asList(Arrays.asList(0)), Engine.calls("gamePadConnected"));
		assertEquals(Arrays.asList(Arrays.asList(0, 2, true)), Engine.calls("gamePadAxisAvailability"));

		// Pad 9, arriving later, takes slot 1.
		shadowOf(inputManager).addInputDevice(pad(9));
		tellListeners(1, 9);
		assertEquals(Arrays.asList(1), Engine.calls("gamePadConnected").get(1));
		// A keyboard is no gamepad.
		shadowOf(inputManager).addInputDevice(new InputDevice.Builder().setId(10).setSources(InputDevice.SOURCE_KEYBOARD).build());
		tellListeners(1, 10);
		assertEquals(2, Engine.calls("gamePadConnected").size());

		// Key and motion events from device 9 are queued and reach the engine, mapped to slot 1,
		// only on host.frame. The key goes through the gamepad path and never to setKeyState.
		KeyEvent press = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 9, 0);
		host.activity.dispatchKeyEvent(press);
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
		coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
		coords[0].setAxisValue(MotionEvent.AXIS_GAS, 0.25f);
		host.activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords,
				0, 0, 1, 1, 9, 0, InputDevice.SOURCE_JOYSTICK, 0));
		host.frame();
		assertEquals(Arrays.asList(Arrays.asList(1, KeyEvent.KEYCODE_BUTTON_A, true)), Engine.calls("gamePadKeyState"));
		assertTrue(Engine.calls("gamePadAxisMovement").contains(Arrays.asList(1, 2, 0.5f)));
		assertTrue(Engine.calls("gamePadAxisMovement").contains(Arrays.asList(1, 7, 0.25f)));
		assertEquals(0, Engine.calls("setKeyState").size());

		// This first vibrate goes to the unchanged service, so the proxy below does not record it.
		host.send("joystick|vibrate|1|200");
		// The input system is told to vibrate the device.
		final List<Object> vibrated = new ArrayList<>();
		// The input system's private service is replaced by a proxy. The proxy records the first
		// argument of any vibrate method and then calls a do-nothing IInputManager from
		// Host.nothing.
		Field service = InputManagerGlobal.class.getDeclaredField("mIm");
		service.setAccessible(true);
		final IInputManager input = Host.nothing(IInputManager.class);
		service.set(InputManagerGlobal.getInstance(), Proxy.newProxyInstance(IInputManager.class.getClassLoader(),
				new Class<?>[] {IInputManager.class}, (proxy, method, args) -> {
					if (method.getName().startsWith("vibrate"))
						vibrated.add(args[0]);
					return method.invoke(input, args);
				}));
		host.send("joystick|vibrate|1|200");
		// Slot 1 vibrates device 9, and only once.
		assertEquals(Arrays.asList(9), vibrated);

		// Removing pad 7 disconnects slot 0.
		shadowOf(inputManager).removeInputDevice(7);
		tellListeners(2, 7);
		assertEquals(Arrays.asList(Arrays.asList(0)), Engine.calls("gamePadDisconnected"));

		// The freed id is handed out again.
		shadowOf(inputManager).addInputDevice(pad(11));
		tellListeners(1, 11);
		assertEquals(Arrays.asList(0), Engine.calls("gamePadConnected").get(2));
	}
}
