/*
 * Connects to Google Play Games through a GoogleApiClient and reports sign-in state and the
 * current player to native code. init must run first, because it builds the client every other
 * method uses. login, or an automatic first attempt, starts connect. Success arrives in
 * onConnected, which sets logedIn; failure arrives in onConnectionFailed, which may start a
 * resolution activity whose result comes back through onActivityResult. Score, achievement and UI
 * calls do nothing until logedIn is true, and onStop clears it.
 */
package com.dalmelia.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.dalmelia.tilee.R;

public class GameCenterImpl extends GameCenter implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Request code for the sign-in resolution activity. onActivityResult handles only this code;
	 * the achievement and leaderboard codes are just passed to startActivityForResult.
	 */
	private static int RC_SIGN_IN = 9001;
	static int REQUEST_ACHIEVEMENTS = 10101;
	static int REQUEST_LEADERBOARD = 10102;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Set by login, so onResume reconnects only after the user has asked to sign in at least once.
	 */
	boolean initialLogInCalled = false;
	boolean logedIn = false;

	private boolean mResolvingConnectionFailure = false;

	/**
	 * True until the first failure is handled, so the first failed connect starts the sign-in flow
	 * even without a login call.
	 */
	private boolean mAutoStartSignInFlow = true;

	private boolean mSignInClicked = false;

	public GameCenterImpl(Activity nativeActivity)
	{
		super(nativeActivity);
		activity = nativeActivity;
	}

	@Override
	public void init()
	{
		super.init();

		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
	}

	@Override
	public void login() 
	{
		mSignInClicked = true;
		initialLogInCalled = true;
		mGoogleApiClient.connect();
	}

	@Override
	public void logout() 
	{
		Games.signOut(mGoogleApiClient);
	}

	@Override
	public void reportScore(String nativeid, float score)
	{
		if (logedIn == true)
		{
			try 
			{
				// The score is truncated to a whole number, so 12.9 is submitted as 12.
				Games.Leaderboards.submitScore(mGoogleApiClient, nativeid, (long)score);					

			} catch (Exception e)
			{
				helper.alert("Game Services Error", "Error occurred - reportScore", activity);
				Log.e("logging", "reportScore error: ");
				Log.e("logging", helper.stackTraceToString(e));
			}
		}
	}

	@Override
	public void reportAchievement(String nativeid, float achievement)
	{
		if (logedIn == true)
		{
			// Only values of 99 or more unlock, so 98.5 sends nothing. If unlocking throws, native
			// code is told to reset the achievement.
			if (achievement >= 99.0f)
			{
				try 
				{
					Games.Achievements.unlock(mGoogleApiClient, nativeid);
				} catch (Exception e)
				{
					helper.alert("Game Services Error", "Error occurred - reportAchievement: " + nativeid, activity);
					Log.e("logging", "reportAchievement error: ");
					Log.e("logging", helper.stackTraceToString(e));
					CppCom.gameCenterResetAchievement(nativeid);
				} 
			}
		}
	}

	@Override
	public void showScores(String nativeid)
	{
		if (logedIn == true)
		{
			try 
			{
				activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, nativeid), 
						REQUEST_LEADERBOARD);					
			} catch (Exception e)
			{
				helper.alert("Game Services Error", "Error occurred - showScores (" + nativeid + ")", activity);
				Log.e("logging", "showAchievements error: ");
				Log.e("logging", helper.stackTraceToString(e));				
			}
		}
	}

	@Override
	public void showAchievements()
	{
		if (logedIn == true)
		{
			try 
			{
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);					
			} catch (Exception e)
			{
				helper.alert("Game Services Error", "Error occurred - showAchievements", activity);
				Log.e("logging", "showAchievements error: ");
				Log.e("logging", helper.stackTraceToString(e));
			}
		}
	}

	@Override
	public void onStart(Activity activity) 
	{

	}

	@Override
	public void onResume()
	{
		if (initialLogInCalled == true)
		{
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onStop()
	{
		if (mGoogleApiClient.isConnected())
		{
			mGoogleApiClient.disconnect();
		}
		logedIn = false;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		logedIn = true;

		CppCom.gameCenterAvailable(true);

		String name = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
		String id = Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId();
		Log.d("logging", "play game login success");

		CppCom.gameCenterSetPlayerInfo(id, name);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) 
	{
		logedIn = false;
		Log.d("logging", "play game login failed");
		CppCom.gameCenterAvailable(false);

		// Stops a second resolution from launching while one is already showing. The flag is
		// cleared in onActivityResult, or below when resolution cannot start.
		if (mResolvingConnectionFailure)
		{
			// already resolving
			return;
		}


		// if the sign-in button was clicked or if auto sign-in is enabled,
		// launch the sign-in flow
		if (mSignInClicked || mAutoStartSignInFlow) 
		{
			// Both triggers are used up here, so a later failure starts resolution only after
			// another login call.
			mAutoStartSignInFlow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true;

			// Attempt to resolve the connection failure using BaseGameUtils,
			// with R.string.unknown_error as the generic error message.
			if (!BaseGameUtils.resolveConnectionFailure(activity,
					mGoogleApiClient, connectionResult,
					RC_SIGN_IN,
					activity.getResources().getString(R.string.unknown_error))) {
				mResolvingConnectionFailure = false;
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) 
	{
		// Reconnects at once after a suspension, without changing logedIn.
		mGoogleApiClient.connect();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode == RC_SIGN_IN) 
		{
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			// On success connect is retried, which leads back to onConnected. Any other result
			// shows an error dialog and leaves the user signed out.
			if (resultCode == Activity.RESULT_OK) 
			{
				mGoogleApiClient.connect();
			} 
			else 
			{
				// Bring up an error dialog to alert the user that sign-in
				// failed, using R.string.sign_in_failed.
				BaseGameUtils.showActivityResultError(activity,
						requestCode, resultCode, R.string.sign_in_failed);
			}
		}
	}
}
