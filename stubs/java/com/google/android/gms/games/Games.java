/*
 * Stand-in for Google Play Games, kept on this device: the local player, each leaderboard's best
 * score and the unlocked achievements. The leaderboard and achievement screens are intents that
 * carry what they show.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Games {
	public static final Object API = "games";
	public static final Object SCOPE_GAMES = "games-scope";

	private static final Player localPlayer = new Player("local", "Player", "Newcomer");

	public static void signOut(GoogleApiClient client) {
		client.disconnect();
	}

	public static class Players {
		public static Player getCurrentPlayer(GoogleApiClient client) {
			return client.isConnected() ? localPlayer : null;
		}
	}

	public static class Leaderboards {
		private static final Map<String, Long> bestScores = new HashMap<>();

		/**
		 * The client is ignored, so scores and unlocks are kept even when it is not connected,
		 * where the real calls throw; they live only in this process's memory.
		 */
		public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long best = bestScores.get(leaderboardId);
			if (best == null || score > best)
				bestScores.put(leaderboardId, score);
		}

		public static synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD");
			intent.putExtra("leaderboardId", leaderboardId);
			if (bestScores.containsKey(leaderboardId))
				intent.putExtra("score", bestScores.get(leaderboardId).longValue());
			return intent;
		}
	}

	public static class Achievements {
		private static final ArrayList<String> unlocked = new ArrayList<>();

		public static synchronized void unlock(GoogleApiClient client, String id) {
			if (!unlocked.contains(id))
				unlocked.add(id);
		}

		public static synchronized Intent getAchievementsIntent(GoogleApiClient client) {
			Intent intent = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
			intent.putStringArrayListExtra("unlocked", new ArrayList<>(unlocked));
			return intent;
		}
	}
}
