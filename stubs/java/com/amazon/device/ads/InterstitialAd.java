/*
 * Stand-in for Amazon's ad SDK: an interstitial that loads as AdLayout does and, when shown, puts
 * up a placeholder screen; closing it reports the ad dismissed.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import standin.Placeholder;

public class InterstitialAd implements Ad {
	private final Activity activity;
	private DefaultAdListener listener = new DefaultAdListener();
	private boolean loaded = false;

	public InterstitialAd(Activity activity) {
		this.activity = activity;
	}

	public void setListener(DefaultAdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = AdRegistration.appKey != null && !AdRegistration.appKey.isEmpty();
			if (loaded)
				listener.onAdLoaded(this, new AdProperties());
			else
				listener.onAdFailedToLoad(this, new AdError("no app key"));
		});
		return true;
	}

	public boolean showAd() {
		if (!loaded)
			return false;
		loaded = false;
		Placeholder.screen(activity, () -> listener.onAdDismissed(this));
		return true;
	}
}
