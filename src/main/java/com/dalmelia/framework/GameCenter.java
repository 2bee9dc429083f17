/*
 * Base game-service hook whose methods are no-ops, so callers can drive sign-in, scores,
 * achievements and lifecycle the same way whether or not a real service is present. init only
 * tells native code the service is unavailable.
 */
package com.dalmelia.framework;

import android.app.Activity;
import android.content.Intent;

public class GameCenter
{
	protected Activity activity = null;

	public GameCenter(Activity nativeActivity)
	{
		activity = nativeActivity;
	}

	public void init()
	{
		CppCom.gameCenterAvailable(false);
	}

	public void login()
	{
	}

	public void logout()
	{
	}

	public void reportScore(String nativeid, float score)
	{
	}

	public void reportAchievement(String nativeid, float achievement)
	{
	}

	public void showScores(String nativeid)
	{
	}

	public void showAchievements()
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onStop()
	{
	}

	public void onStart(Activity activity)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
