/*
 * Stand-in for the game services sample helper: it starts a failed sign-in's resolution, or shows
 * the error in a dialog.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

	/** Returns true when a resolution was started; on false the caller may try again later. */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
			int requestCode, String fallbackErrorMessage) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				client.connect();
				return false;
			}
		}
		showError(activity, fallbackErrorMessage);
		return false;
	}

	public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
		showError(activity, activity.getString(errorDescription));
	}

	private static void showError(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
	}
}
