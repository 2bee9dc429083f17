/*
 * Assigns the same static config values as Main, then leaves the rest of startup to the inherited
 * MainActivity onCreate.
 */
package com.dalmelia.tilee;

import android.os.Bundle;

import com.dalmelia.framework.MainActivity;
import com.dalmelia.framework.config;

public class TvMain extends MainActivity {
	/** Called when the activity is first created. */	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		config.adMobIdBanner = "YOUR_ADMOB_BANNER_ID";
		config.adMobIdInterstitial = "YOUR_ADMOB_INTERSTITIAL_ID";
		config.adMobIdReward = "";
		config.adAmazon = "YOUR_AMAZON_APP_KEY";
		config.adPos = "bottomRight";
		config.appPath = "tilee";
		config.debugMode = false;

		// Called after the assignments, so the inherited onCreate finds every config value set
		// above.
		super.onCreate(savedInstanceState);
	}
}
