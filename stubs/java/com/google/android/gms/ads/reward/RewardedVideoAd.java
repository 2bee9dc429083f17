/*
 * Stand-in for the AdMob SDK's rewarded video: a load always succeeds on the main thread, and
 * show() puts up a placeholder screen; closing it counts as watched, so the listener hears opened,
 * started, completed, rewarded (one "coins") and closed.
 */
package com.google.android.gms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import standin.Placeholder;

public class RewardedVideoAd {
	private final Context context;
	private RewardedVideoAdListener listener = null;
	private boolean loaded = false;
	private boolean paused = false;

	public RewardedVideoAd(Context context) {
		this.context = context;
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			if (listener != null)
				listener.onRewardedVideoAdLoaded();
		});
	}

	public boolean isLoaded() {
		return loaded && !paused;
	}

	public void show() {
		if (!isLoaded())
			return;
		loaded = false;
		Placeholder.screen((Activity) context, () -> {
			if (listener == null)
				return;
			listener.onRewardedVideoCompleted();
			listener.onRewarded(new RewardItem("coins", 1));
			listener.onRewardedVideoAdClosed();
		});
		if (listener != null) {
			listener.onRewardedVideoAdOpened();
			listener.onRewardedVideoStarted();
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		loaded = false;
		listener = null;
	}
}
