/*
 * Wraps the system InputManager behind a small interface for looking up input devices and hearing
 * when they are added, changed or removed. Factory.getInputManager fetches the service from the
 * given context once. Every method of the returned object calls straight through to that service.
 * Registering a listener wraps it in a platform listener that forwards each of the three callbacks
 * with the same device id.
 */
package com.dalmelia.framework.inputmanagercompat;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;

/**
 * The input devices of the system and their comings and goings, through
 * android.hardware.input.InputManager.
 */
public interface InputManagerCompat {

	InputDevice getInputDevice(int id);

	int[] getInputDeviceIds();

	/**
	 * The listener is called on the handler's thread, or on the main thread when the handler is
	 * null.
	 */
	void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

	/**
	 * Receives device ids as the input system reports them; the same id can be passed to
	 * getInputDevice.
	 */
	interface InputDeviceListener {
		void onInputDeviceAdded(int deviceId);

		void onInputDeviceChanged(int deviceId);

		void onInputDeviceRemoved(int deviceId);
	}

	class Factory {
		/**
		 * Each call builds a new wrapper around the context's INPUT_SERVICE; wrappers share
		 * nothing beyond that system service.
		 */
		public static InputManagerCompat getInputManager(Context context) {
			final InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);

			return new InputManagerCompat() {
				public InputDevice getInputDevice(int id) {
					return inputManager.getInputDevice(id);
				}

				public int[] getInputDeviceIds() {
					return inputManager.getInputDeviceIds();
				}

				// Each registration creates its own adapter, and the handler is passed on
				// unchanged, so the platform decides which thread runs the callbacks.
				public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
					inputManager.registerInputDeviceListener(new InputManager.InputDeviceListener() {
						public void onInputDeviceAdded(int deviceId) {
							listener.onInputDeviceAdded(deviceId);
						}

						public void onInputDeviceChanged(int deviceId) {
							listener.onInputDeviceChanged(deviceId);
						}

						public void onInputDeviceRemoved(int deviceId) {
							listener.onInputDeviceRemoved(deviceId);
						}
					}, handler);
				}
			};
		}
	}
}
