/*
 * Stand-in for Google Play Games: a signed-in player.
 */
package com.google.android.gms.games;

/**
 * In the real SDK, Player is an interface, not a class.
 */
public class Player {
	private final String playerId;
	private final String displayName;
	private final String title;

	Player(String playerId, String displayName, String title) {
		this.playerId = playerId;
		this.displayName = displayName;
		this.title = title;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getTitle() {
		return title;
	}
}
