/*
 * Starts the app under Robolectric through Host and drives the ad manager with ad and app platform
 * messages. The tests check the engine calls recorded by Engine and the views and dialogs that
 * appear. Settings in the static config are changed inside try blocks and reset in finally,
 * because they outlive a single test.
 */
package com.dalmelia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.ads.AdLayout;
import com.dalmelia.tilee.Host;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Searches the content view's children from the last added to the first, so the newest view of
	 * the type wins; finding none is an assertion failure.
	 */
	private static <T extends View> T find(Host host, Class<T> type) {
		ViewGroup content = host.activity.findViewById(android.R.id.content);
		for (int i = content.getChildCount() - 1; i >= 0; i--) {
			if (type.isInstance(content.getChildAt(i)))
				return type.cast(content.getChildAt(i));
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The user closes the ad's placeholder screen. */
	private static void closeAd(Host host) {
		// The latest dialog is taken to be the ad's screen and must be showing; idling afterwards
		// lets the close callbacks reach the engine.
		Dialog screen = ShadowDialog.getLatestDialog();
		assertTrue(screen.isShowing());
		screen.dismiss();
		Host.idle();
	}

	@Test
	public void afterConsentAdMobShowsBannerInterstitialAndReward() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// A consent dialog titled Ads is open at launch. Pressing its negative button and idling
		// lets loading run, and the first banner-loaded and interstitial-loaded calls each carry
		// true.
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ads", shadowOf(consent).getTitle());
		consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertEquals(Arrays.asList(true), Engine.calls("adSetBannerLoaded").get(0));
		assertEquals(Arrays.asList(true), Engine.calls("adSetInterstitialLoaded").get(0));

		// Messages have the form source|id|command|argument. Showing the banner makes the AdView
		// visible, and hide makes it INVISIBLE rather than GONE.
		host.send("ad|x|show|banner");
		assertEquals(View.VISIBLE, find(host, AdView.class).getVisibility());
		host.send("ad|x|hide|");
		assertEquals(View.INVISIBLE, find(host, AdView.class).getVisibility());

		host.send("ad|x|show|interstitial");
		closeAd(host);
		assertEquals(1, Engine.calls("adSetInterstitialClosed").size());

		// Main has no reward id: an app with one.
		config.adMobIdReward = "reward";
		try {
			// The new manager is built after the reward id is set, so it reads that id during
			// construction. It also replaces platformMessage.ad, so the next message reaches it.
			// The reward arrives as the pair coins, 1.
			platformMessage.ad = new AdManager(host.activity, "admob", "", false, "https://example.org/privacy");
			Host.idle();
			assertEquals(Arrays.asList(true), Engine.calls("adSetRewardLoaded").get(0));
			host.send("ad|x|show|reward");
			closeAd(host);
			assertEquals(Arrays.asList(Arrays.asList("coins", 1)), Engine.calls("adSetRewarded"));
		} finally {
			config.adMobIdReward = "";
		}
	}

	@Test
	public void amazonAdsShowTheirBannerAndInterstitial() throws Exception {
		config.amazonStore = true;
		try {
			// Threads alive before launch are noted so that only threads started by this launch
			// are counted.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			Host host = new Host(Intent.CATEGORY_LAUNCHER);
			// The banner's reload timer.
			List<Thread> reload = new ArrayList<>();
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getName().startsWith("Timer-") && !before.contains(thread))
					reload.add(thread);
			assertEquals(1, reload.size());
			assertEquals(Arrays.asList(true), Engine.calls("adSetBannerLoaded").get(0));
			assertEquals(Arrays.asList(true), Engine.calls("adSetInterstitialLoaded").get(0));
			// The banner view starts GONE and becomes visible on show banner; fullscreen is the
			// command used for the interstitial here.
			assertEquals(View.GONE, find(host, AdLayout.class).getVisibility());

			host.send("ad|x|show|banner");
			assertEquals(View.VISIBLE, find(host, AdLayout.class).getVisibility());
			host.send("ad|x|show|fullscreen");
			closeAd(host);

			// The reloads stop with the app.
			host.finish();
			// join waits at most 1000 ms, and the timer thread must have ended by then.
			reload.get(0).join(1000);
			assertFalse(reload.get(0).isAlive());
		} finally {
			config.amazonStore = false;
		}
	}

	@Test
	public void consentWithoutAPrivacyPolicyIsAnAlert() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// An empty privacy policy address turns the consent request into an alert that names the
		// missing key.
		platformMessage.ad = new AdManager(host.activity, "admob", "", false, "");
		host.send("app|x|showAdsConsent|");
		assertEquals("privacy_policy_url not set", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
