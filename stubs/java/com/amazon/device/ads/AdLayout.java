/*
 * Stand-in for Amazon's ad SDK: a banner view that, once loaded, shows a plain "Ad" block. Without
 * an app key a load fails; otherwise it succeeds. Either is reported on the main thread.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import standin.Placeholder;

public class AdLayout extends FrameLayout implements Ad {
	private final AdSize adSize;
	private DefaultAdListener listener = new DefaultAdListener();
	private boolean destroyed = false;

	public AdLayout(Activity activity) {
		this(activity, AdSize.SIZE_AUTO);
	}

	public AdLayout(Activity activity, AdSize adSize) {
		super(activity);
		this.adSize = adSize;
	}

	public void setListener(DefaultAdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd() {
		return loadAd(new AdTargetingOptions());
	}

	public boolean loadAd(AdTargetingOptions options) {
		if (destroyed)
			return false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (destroyed)
				return;
			if (AdRegistration.appKey == null || AdRegistration.appKey.isEmpty()) {
				listener.onAdFailedToLoad(this, new AdError("no app key"));
				return;
			}
			Placeholder.banner(this, adSize.width, adSize.height);
			listener.onAdLoaded(this, new AdProperties());
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		removeAllViews();
	}
}
