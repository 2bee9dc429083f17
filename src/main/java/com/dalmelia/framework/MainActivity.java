/*
 * Starts the engine and the platform services when created, hands each service to
 * platformMessage's static fields, and turns touch, stylus, key and text-dialog input into queued
 * States entries under eventMutex. Back and menu keys skip the queue and go straight to CppCom.
 * Gamepad keys and motion go to GamePadController first. Lifecycle callbacks are passed on to the
 * GL view, ads, camera, purchases and game service, and battery changes are reported as level
 * divided by scale. The battery receiver registered in onCreate is unregistered in onDestroy.
 */
package com.dalmelia.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The activity that joins the framework's parts: it creates them, hands them to platformMessage and
 * collects input into states, which the GL thread forwards each frame.
 */
public class MainActivity extends Activity {

	/**
	 * Guards newInputText and states. Every write to them in this class holds this lock, because
	 * input arrives on the UI thread while the frame loop reads them on the GL thread.
	 */
	public static Lock eventMutex = new ReentrantLock();
	/**
	 * Each confirmation replaces this text rather than adding to it, so only the latest confirmed
	 * text is kept until it is read.
	 */
	public static String newInputText = "";
	/**
	 * Static so that other classes and tests can reach the current view; each onCreate replaces
	 * it.
	 */
	public static GlView glView = null;
	/**
	 * Queues of touch, pen and key entries, filled by the input callbacks below.
	 */
	public static States states = new States();

	private camera cam = null;
	private GamePadController gamePad = null;
	private Connectivity connectivity = null;
	private AdManager ad = null;
	private InAppPurchase inApp = null;
	private GameCenter gameCenter = null;
	/**
	 * The dialog that is open now, or null; showInput keeps at most one open.
	 */
	private AlertDialog inputDialog = null;
	private BroadcastReceiver batteryReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These two back references are set before anything else runs, so every call below already
		// finds this activity through CppCom and platformMessage.
		CppCom.activity = this;
		platformMessage.activity = this;

		DeviceInfo.delegate(this, true);
		CppCom.main();

		// The camera surface is added before the GL view, so the FrameLayout draws the GL view on
		// top of the camera preview.
		FrameLayout layout = new FrameLayout(this);
		SurfaceView cameraSurface = new SurfaceView(this);
		layout.addView(cameraSurface);
		glView = new GlView(this);
		layout.addView(glView);
		setContentView(layout);
		platformMessage.glView = glView;

		Sensors sensors = new Sensors(this);
		platformMessage.sensorObj = sensors;

		cam = new camera(this, cameraSurface);
		platformMessage.cam = cam;

		gamePad = new GamePadController(this);
		gamePad.init();
		platformMessage.gamePad = gamePad;

		connectivity = new Connectivity(this);
		connectivity.init();

		// Ad settings are read from the app's info file under config.appPath; the store flag picks
		// which ad network name AdManager gets.
		String appInfo = "app/" + config.appPath + "/resources/app.info";
		ad = new AdManager(this, config.amazonStore ? "amazon" : "admob",
				helper.getStringProperty(appInfo, "admob_publisher_id", this),
				helper.getBoolProperty(appInfo, "admob_smart_banner", this),
				helper.getStringProperty(appInfo, "privacy_policy_url", this));
		platformMessage.ad = ad;

		inApp = new InAppPurchaseImpl(this);
		inApp.init();
		platformMessage.inApp = inApp;

		gameCenter = new GameCenterImpl(this);
		gameCenter.init();
		platformMessage.gameCenter = gameCenter;

		// Capabilities are reported once, after the sensors and camera objects exist; a keyboard
		// counts as present for any configuration other than KEYBOARD_NOKEYS.
		CppCom.setTouchAvailable(helper.hasTouchInput(this));
		CppCom.setKeyboardAvailable(getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);
		CppCom.accelerometerAvailable(sensors.isAvailiable(Sensor.TYPE_ACCELEROMETER));
		CppCom.gyroAvailable(sensors.isAvailiable(Sensor.TYPE_GYROSCOPE));
		CppCom.cameraAvailable(camera.isCameraAvailable());

		batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Missing extras read as -1. A scale of 0 is skipped, so there is never a division
				// by zero. For example, level 40 and scale 50 report 0.8.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				if (level >= 0 && scale > 0)
					CppCom.batteryLevel(level / (float) scale);
			}
		};
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level is delivered right
		// after registering as well as on later changes.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/**
	 * Shows an input holding text, or closes it. A confirmed text reaches the engine with the next
	 * frame.
	 */
	public void showInput(String text, boolean show) {
		// Any open dialog is closed first, so a call with show false only closes it and a call
		// with show true replaces it.
		if (inputDialog != null) {
			inputDialog.dismiss();
			inputDialog = null;
		}
		if (!show)
			return;

		final EditText input = new EditText(this);
		input.setText(text);
		inputDialog = new AlertDialog.Builder(this)
				.setView(input)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					// Only Ok writes newInputText, under the lock; closing the dialog any other
					// way leaves the previous text in place.
					public void onClick(DialogInterface dialog, int which) {
						eventMutex.lock();
						newInputText = input.getText().toString();
						eventMutex.unlock();
					}
				})
				.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		eventMutex.lock();
		// Each pointer of the event becomes one entry with its id and its position truncated to
		// whole pixels. The lock is held across the whole loop, so all entries of one event are
		// added together.
		for (int i = 0; i < event.getPointerCount(); i++) {
			int id = event.getPointerId(i);
			int x = (int) event.getX(i);
			int y = (int) event.getY(i);
			// Only the pointer that the action is about goes down or up; the others move.
			int action = (i == event.getActionIndex()) ? event.getActionMasked() : MotionEvent.ACTION_MOVE;
			// Example: when a second finger touches down, index 1 gets the masked
			// ACTION_POINTER_DOWN and index 0 gets ACTION_MOVE. Stylus pointers also carry their
			// pressure; any other tool type goes into touchStates.
			if (event.getToolType(i) == MotionEvent.TOOL_TYPE_STYLUS)
				states.penStates.add(states.new pen(id, x, y, action, event.getPressure(i)));
			else
				states.touchStates.add(states.new touch(id, x, y, action));
		}
		eventMutex.unlock();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The gamepad controller sees each key first, and a key it takes never enters the queue.
		if (gamePad.onKeyDown(keyCode, event))
			return true;

		// Back and menu go straight to the engine and are consumed, so the system's default back
		// handling does not finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CppCom.backKeyPress();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			CppCom.menuKeyPress();
			return true;
		}

		// Other keys are queued as pressed and are still passed on to the default handling.
		eventMutex.lock();
		states.keyboardStates.add(states.new keyboard(keyCode, true));
		eventMutex.unlock();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (gamePad.onKeyUp(keyCode, event))
			return true;

		// Back and menu releases are consumed without a queue entry, matching onKeyDown, where
		// their presses never enter the queue either.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
			return true;

		eventMutex.lock();
		states.keyboardStates.add(states.new keyboard(keyCode, false));
		eventMutex.unlock();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Motion from controllers goes to the gamepad controller first; the default handling gets
		// only what it leaves.
		if (gamePad.onGenericMotionEvent(event))
			return true;
		return super.onGenericMotionEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each component paused here is resumed in the same order in onResume.
		glView.onPause();
		ad.onPause();
		cam.pause();
		inApp.onPause();
		gameCenter.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		ad.onResume();
		cam.resume();
		inApp.onResume();
		gameCenter.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		gameCenter.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		gameCenter.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both services, the game service first.
		gameCenter.onActivityResult(requestCode, resultCode, data);
		inApp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The cleanup flag is raised before the services are torn down, and the battery receiver
		// from onCreate is unregistered before super.onDestroy.
		GlView.cleanup = true;
		inApp.unbind();
		connectivity.deinit();
		ad.onDestroy();
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}
}
