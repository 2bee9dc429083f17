/*
 * Stand-in for the AdMob SDK's interstitial: a load always succeeds on the main thread, and show()
 * puts up a placeholder screen that reports opened, then closed once the user closes it.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.Placeholder;

public class InterstitialAd {
	private final Context context;
	private String adUnitId = "";
	private AdListener listener = null;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			if (listener != null)
				listener.onAdLoaded();
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		Placeholder.screen((Activity) context, () -> {
			if (listener != null)
				listener.onAdClosed();
		});
		if (listener != null)
			listener.onAdOpened();
	}
}
