/*
 * Tracks connected game controllers, gives each its own small id, and reports connect, disconnect,
 * name and axis support to native code through CppCom. It also queues key and axis events for
 * native code. Devices are keyed in a SparseArray by Android input device id, while native code
 * sees only the small id from getDeviceId. init registers for device changes and scans existing
 * devices, and the added, removed and changed callbacks keep the map in step. Events go into
 * queues in MainActivity.states and are added only while MainActivity.eventMutex is held.
 */
package com.dalmelia.framework;

import android.app.Activity;
import android.os.Build;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalmelia.framework.inputmanagercompat.InputManagerCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GamePadController implements InputManagerCompat.InputDeviceListener 
{
	private SparseArray<gamePadDevice> devices = new SparseArray<>();
	private Activity activity;
	private InputManagerCompat inputManager = null;

	public class gamePadDevice
	{
		public int id;
		public String name;
		public InputDevice dev;
	}

	public GamePadController(Activity nativeActivity)
	{
		activity = nativeActivity;
	}

	public void init()
	{
		inputManager = InputManagerCompat.Factory.getInputManager(activity);
		inputManager.registerInputDeviceListener(this, null);
		initControllers();
	}

	/**
	 * Returns the lowest small id not in use: the ids are sorted and counted up from zero until a
	 * gap. So {0, 1, 3} gives 2, {1, 2} gives 0, and no devices gives 0.
	 */
	private int getDeviceId()
	{
		List<gamePadDevice> gp = new ArrayList<>();

		for(int x = 0; x < devices.size(); x++)
		{
			gp.add(devices.valueAt(x));
		}

		Collections.sort(gp, new Comparator<gamePadDevice>(){
			@Override
			public int compare(gamePadDevice lhs, gamePadDevice rhs)
			{
				if (lhs.id == rhs.id)
					return 0;

				if (lhs.id < rhs.id)
					return -1;

				return 1;
			}
		});

		int result = 0;

		for(gamePadDevice d: gp)
		{
			if (d.id != result)
				break;

			result += 1;
		}


		return result;
	}

	/**
	 * Linear search by small id, not by Android id; returns null when no tracked device has it.
	 */
	public gamePadDevice getDeviceByGamePadDeviceId(int id)
	{
		for(int x = 0; x < devices.size(); x++)
		{
			gamePadDevice dev = devices.valueAt(x);
			if (dev.id == id)
				return dev;
		}

		return null;
	}

	public void initControllers()
	{
		// Clearing the map before the rescan lets small ids restart from zero, and
		// CppCom.gamePadReset is sent before any new connect events.
		devices.clear();
		CppCom.gamePadReset();

		int[] deviceIds = inputManager.getInputDeviceIds();
		for (int deviceId : deviceIds) 
		{
			InputDevice dev = inputManager.getInputDevice(deviceId);
			if (isController(dev)) 
			{
				addDevice(deviceId);
			}
		}
	}

	public gamePadDevice addDevice(int deviceId)
	{
		// An already tracked device returns its existing entry, so repeated add callbacks neither
		// reassign its id nor resend connect events.
		gamePadDevice result = devices.get(deviceId);
		if (result == null)
		{
			InputDevice dev = InputDevice.getDevice(deviceId);
			String name = null;
			if (dev != null)
			{
				// From Jelly Bean on the descriptor is used as the name; older versions use
				// getName, and a missing device leaves the name null.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					name = dev.getDescriptor();
				else
					name = dev.getName();
			}

			result = new gamePadDevice();
			result.id = getDeviceId();
			result.name = name;
			result.dev = dev;
			devices.append(deviceId, result);
			CppCom.gamePadSetName(result.id, name);
			CppCom.gamePadConnected(result.id);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) 
			{
				// Axis slots 0 to 7 are hat X, hat Y, X, Y, Z, RZ, brake and gas.
				// onGenericMotionEvent queues values under the same slots, so both mappings must
				// change together.
				List<InputDevice.MotionRange> ranges = dev.getMotionRanges();
				for(InputDevice.MotionRange r: ranges)
				{
					if (r.getAxis() == MotionEvent.AXIS_HAT_X)
						CppCom.gamePadAxisAvailability(result.id, 0, true);
					else if (r.getAxis() == MotionEvent.AXIS_HAT_Y)
						CppCom.gamePadAxisAvailability(result.id, 1, true);
					else if (r.getAxis() == MotionEvent.AXIS_X)
						CppCom.gamePadAxisAvailability(result.id, 2, true);
					else if (r.getAxis() == MotionEvent.AXIS_Y)
						CppCom.gamePadAxisAvailability(result.id, 3, true);
					else if (r.getAxis() == MotionEvent.AXIS_Z)
						CppCom.gamePadAxisAvailability(result.id, 4, true);
					else if (r.getAxis() == MotionEvent.AXIS_RZ)
						CppCom.gamePadAxisAvailability(result.id, 5, true);
					else if (r.getAxis() == MotionEvent.AXIS_BRAKE)
						CppCom.gamePadAxisAvailability(result.id, 6, true);
					else if (r.getAxis() == MotionEvent.AXIS_GAS)
						CppCom.gamePadAxisAvailability(result.id, 7, true);
				}
			}
		}

		return result;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		int deviceId = event.getDeviceId();
		gamePadDevice gamepad = devices.get(deviceId);

		// Returns true only for events from a tracked controller, so other keys stay with the
		// caller. The press is queued rather than sent to native code directly.
		if (deviceId != -1 && gamepad != null)
		{
			MainActivity.eventMutex.lock();
			MainActivity.states.gamepadKeyStates.add(MainActivity.states.new gamePadKey(gamepad.id, keyCode, true));
			MainActivity.eventMutex.unlock();

			handled = true;
		}

		return handled;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		int deviceId = event.getDeviceId();
		gamePadDevice gamepad = devices.get(deviceId);

		if (deviceId != -1 && gamepad != null)
		{
			MainActivity.eventMutex.lock();
			MainActivity.states.gamepadKeyStates.add(MainActivity.states.new gamePadKey(gamepad.id, keyCode, false));
			MainActivity.eventMutex.unlock();

			handled = true;
		}

		return handled;
	}

	public boolean onGenericMotionEvent(MotionEvent event)
	{
		boolean handled = false;
		int deviceId = event.getDeviceId();
		gamePadDevice gamepad = devices.get(deviceId);

		if (deviceId != -1 && gamepad != null)
		{
			// Only joystick-source move events queue axis values, yet any event from a tracked
			// controller is reported as handled.
			if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK &&
					event.getAction() == MotionEvent.ACTION_MOVE)
			{
				float hatx = event.getAxisValue(MotionEvent.AXIS_HAT_X);
				float haty = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
				float x = event.getAxisValue(MotionEvent.AXIS_X);
				float y = event.getAxisValue(MotionEvent.AXIS_Y);
				float z = event.getAxisValue(MotionEvent.AXIS_Z);
				float rz = event.getAxisValue(MotionEvent.AXIS_RZ);

				float brake = event.getAxisValue(MotionEvent.AXIS_BRAKE);
				float gas = event.getAxisValue(MotionEvent.AXIS_GAS);

				MainActivity.eventMutex.lock();

				MainActivity.states.gamepadAxisStates.add(MainActivity.states.new gamePadAxis(gamepad.id, 0, hatx));
				MainActivity.states.gamepadAxisStates.add(MainActivity.states.new gamePadAxis(gamepad.id, 1, haty));

				MainActivity.states.gamepadAxisStates.add(MainActivity.states.new gamePadAxis(gamepad.id, 2, x));
				MainActivity.states.gamepadAxisStates.add(MainActivity.states.new gamePadAxis(gamepad.id, 3, y));

				MainActivity.states.gamepadAxisStates.add(MainActivity.states.new gamePadAxis(gamepad.id, 4, z));
				MainActivity.states.gamepadAxisStates.add(MainActivity.states.new gamePadAxis(gamepad.id, 5, rz));


				// Only the larger trigger is queued for each event: brake 0.3 with gas 0.7 queues
				// slot 7 with 0.7, and equal values queue gas.
				if (brake > gas)
					MainActivity.states.gamepadAxisStates.add(MainActivity.states.new gamePadAxis(gamepad.id, 6, brake));
				else
					MainActivity.states.gamepadAxisStates.add(MainActivity.states.new gamePadAxis(gamepad.id, 7, gas));

				MainActivity.eventMutex.unlock();
			}
			handled = true;
		}

		return handled;
	}

	@Override
	public void onInputDeviceAdded(int deviceId) 
	{
		if (isController(inputManager.getInputDevice(deviceId)))
			addDevice(deviceId);
	}

	@Override
	public void onInputDeviceRemoved(int deviceId) 
	{
		// Removing the entry frees its small id, so the next controller added can take it again.
		gamePadDevice gamepad = devices.get(deviceId);
		if (gamepad != null)
		{
			CppCom.gamePadDisconnected(gamepad.id);
			devices.remove(deviceId);
		}
	}

	@Override
	public void onInputDeviceChanged(int deviceId) 
	{
		gamePadDevice gamepad = devices.get(deviceId);
		if (gamepad != null)
		{
			// Refreshes the stored InputDevice so vibrate uses the current object; the name and
			// small id stay the same.
			gamepad.dev = InputDevice.getDevice(deviceId);
		}
	}

	public boolean isController(InputDevice device) 
	{
		int s = device.getSources();

		// A device counts as a controller when all bits of either the gamepad or the joystick
		// source are set.
		return ((s & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||
				((s & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK);
	}

	/**
	 * Returns false for an unknown small id, below Jelly Bean, or when no device is stored. msTime
	 * is the vibration length in milliseconds.
	 */
	public boolean vibrate(int id, int msTime)
	{
		gamePadDevice gamepad = getDeviceByGamePadDeviceId(id);
		if (gamepad == null)
			return false;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return false;

		if (gamepad.dev == null)
			return false;

		Vibrator v = gamepad.dev.getVibrator();
		v.vibrate(msTime);
		return true;
	}
}
