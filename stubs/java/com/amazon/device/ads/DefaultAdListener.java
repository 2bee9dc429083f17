/*
 * Stand-in for Amazon's ad SDK: a listener with nothing to do for each event.
 */
package com.amazon.device.ads;

public class DefaultAdListener {
	public void onAdLoaded(Ad ad, AdProperties adProperties) {
	}

	public void onAdFailedToLoad(Ad ad, AdError error) {
	}

	public void onAdExpanded(Ad ad) {
	}

	public void onAdCollapsed(Ad ad) {
	}

	public void onAdDismissed(Ad ad) {
	}
}
