/*
 * Stand-in for Google's consent SDK: the user's choice is kept in the app's preferences. No server
 * is asked, so the location counts as unknown, and with no stored choice the status is UNKNOWN.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
	private static final String PREFERENCES = "consent";
	private static final String STATUS = "status";

	private final SharedPreferences preferences;

	private ConsentInformation(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context);
	}

	/** The stored status is reported on the main thread. */
	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(getConsentStatus()));
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return true;
	}

	ConsentStatus getConsentStatus() {
		return ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name()));
	}

	void setConsentStatus(ConsentStatus status) {
		preferences.edit().putString(STATUS, status.name()).apply();
	}
}
