/*
 * Checks the game service messages before and after login, and a failed sign-in, through the
 * activities the app starts, the engine calls recorded by Engine and the alert shown.
 */
package com.dalmelia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalmelia.tilee.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

	@Test
	public void scoresAndAchievementsReachTheServiceAfterLogin() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// Before login, a score report and a request to show the board start no activity.
		host.send("gameCenter|reportScore|board|99");
		host.send("gameCenter|showHighscore|board|");
		assertEquals(null, shadowOf(host.activity).getNextStartedActivity());

		// Login makes a second availability call carrying true and passes the player info local,
		// Player.
		host.send("gameCenter|login||");
		assertEquals(Arrays.asList(true), Engine.calls("gameCenterAvailable").get(1));
		assertEquals(Arrays.asList(Arrays.asList("local", "Player")), Engine.calls("gameCenterSetPlayerInfo"));

		// The score 12.9 arrives as 12, so the fraction is dropped, and the 99 sent before login
		// is not the score shown. Only the achievement at 100 is listed as unlocked; the one at 50
		// is not.
		host.send("gameCenter|reportScore|board|12.9");
		host.send("gameCenter|reportAchievement|ach|100");
		host.send("gameCenter|reportAchievement|half|50");
		host.send("gameCenter|showHighscore|board|");
		Intent scores = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("board", scores.getStringExtra("leaderboardId"));
		assertEquals(12, scores.getLongExtra("score", -1));
		host.send("gameCenter|showAchievements||");
		assertEquals(Arrays.asList("ach"), shadowOf(host.activity).getNextStartedActivity().getStringArrayListExtra("unlocked"));
	}

	@Test
	public void aFailedSignInShowsItsError() throws Exception {
		Host host = new Host(Intent.CATEGORY_LAUNCHER);
		// A cancelled result for request code 9001 shows the Sign-in failed alert, and no
		// availability call ever carries true.
		host.activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals("Sign-in failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(Engine.calls("gameCenterAvailable").contains(Arrays.asList(true)));
	}
}
