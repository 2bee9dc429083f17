/*
 * Stand-in for the AdMob SDK's entry point: it hands out the one rewarded video of the app.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
	private static RewardedVideoAd rewardedVideoAd = null;

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (rewardedVideoAd == null)
			rewardedVideoAd = new RewardedVideoAd(context);
		return rewardedVideoAd;
	}
}
