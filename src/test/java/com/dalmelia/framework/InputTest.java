package com.dalmelia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dalmelia.tilee.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

	/**
	 * Builds one MotionEvent from x, y pairs: pointer i gets id i at xy[2i], xy[2i+1], and every
	 * pointer shares the same tool type and pressure. For example, 10, 20, 30, 40 gives pointer 0
	 * at (10, 20) and pointer 1 at (30, 40).
	 */
	private static MotionEvent event(int action, int toolType, float pressure, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = toolType;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = pressure;
		}
		// Down and event time 0, no meta or button state, precision 1, and device, edge flags,
		// source and flags all 0.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesAndPenReachTheEngineOncePerPointer() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// ACTION_POINTER_DOWN (5) with pointer index 1 in the index bits: 5 | 1 << 8 = 261.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		host.activity.dispatchTouchEvent(event(secondDown, MotionEvent.TOOL_TYPE_FINGER, 1, 10, 20, 30, 40));
		host.activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS, 0.5f, 50, 60));
		host.frame();
		host.frame();

		List<List<Object>> touches = Engine.calls("touch");
		// The stylus adds no touch call, so only the two finger pointers appear here.
		assertEquals(2, touches.size());
		// The pointer that did not go down is reported as a move. The one at index 1 gets
		// ACTION_POINTER_DOWN with its index bits removed.
		assertEquals(Arrays.asList(0, 10f, 20f, MotionEvent.ACTION_MOVE), touches.get(0));
		assertEquals(Arrays.asList(1, 30f, 40f, MotionEvent.ACTION_POINTER_DOWN), touches.get(1));
		// The stylus goes to pen instead, with its pressure of 0.5 as the last argument.
		assertEquals(Arrays.asList(Arrays.asList(0, 50f, 60f, MotionEvent.ACTION_DOWN, 0.5f)), Engine.calls("pen"));
	}

	@Test
	public void keysGoToTheEngineBackAndMenuAsTheirOwnCalls() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		for (int code : new int[] {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU}) {
			host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		host.frame();

		// Only A reaches setKeyState, pressed then released. Back and menu each give one call for
		// their down and up, and back does not finish the activity.
		assertEquals(Arrays.asList(Arrays.asList(KeyEvent.KEYCODE_A, true), Arrays.asList(KeyEvent.KEYCODE_A, false)),
				Engine.calls("setKeyState"));
		assertEquals(1, Engine.calls("backKeyPress").size());
		assertEquals(1, Engine.calls("menuKeyPress").size());
		assertFalse(host.activity.isFinishing());
	}

	@Test
	public void theInputShowsItsTextAndHandsOnWhatTheUserConfirms() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		host.send("keyboard|getInput|true|Hello");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("Hello", input.getText().toString());

		// A show argument of false closes the dialog that the previous message opened.
		host.send("keyboard|getInput|false|");
		assertFalse(dialog.isShowing());

		// "1" opens the dialog just as "true" does.
		host.send("keyboard|getInput|1|Hello");
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Hello, world");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.frame();
		host.frame();
		assertEquals(Arrays.asList(Arrays.asList("Hello, world")), Engine.calls("textInput"));
		// Once the confirmed text has been handed to the engine, the pending text held in
		// MainActivity is expected to be empty.
		assertTrue(MainActivity.newInputText.isEmpty());
	}
}
