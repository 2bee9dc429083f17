/*
 * Stand-in for the AdMob SDK's banner view: a real view that, once loaded, shows a plain "Ad"
 * block. Loads always succeed and are reported to the listener on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import standin.Placeholder;

public class AdView extends FrameLayout {
	private String adUnitId = "";
	private AdSize adSize = AdSize.BANNER;
	private AdListener listener = null;
	private boolean paused = false;
	private boolean destroyed = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (destroyed || paused)
				return;
			Placeholder.banner(this, adSize.width, adSize.height);
			if (listener != null)
				listener.onAdLoaded();
		});
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		destroyed = true;
		removeAllViews();
	}
}
