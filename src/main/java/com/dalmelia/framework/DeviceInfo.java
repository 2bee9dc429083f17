/*
 * Collects package, storage, identity, locale, display and device-class facts, keeps screen size
 * and safe area in static fields, and hands them to native code through CppCom. delegate must run
 * first, because it sets screenWidth and screenHeight. setSafeArea later subtracts cutout insets
 * from those values before sending the result to CppCom.setSafeArea. getUID caches its answer in a
 * static field, so later calls in the same process return the same string.
 */
package com.dalmelia.framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.Locale;
import java.util.UUID;

public class DeviceInfo
{
	/**
	 * Filled by delegate from the display size. The safe-area fields start as the full screen and
	 * are narrowed by setSafeArea.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int safeAreaX;
	public static int safeAreaY;
	public static int safeAreaWidth;
	public static int safeAreaHeight;

	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	private static String uniqueID;

	@SuppressLint("NewApi")
	public static void delegate(Context context, boolean useRealSize)
	{
		PackageManager packageManager = context.getPackageManager();

		ApplicationInfo applicationInfo;

		// Failing to find the app's own package is treated as fatal: the stack trace is printed
		// and a RuntimeException stops startup.
		try
		{
			applicationInfo = packageManager
					.getApplicationInfo(context.getApplicationContext().getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

		String packagePath = applicationInfo.sourceDir;
		String packageName = context.getApplicationContext().getPackageName();
		String dataDir = context.getApplicationInfo().dataDir;
		String uid = getUID(context);
		String language = getLanguage();
		String androidVersion = getAndroidVersion();
		String deviceName = getDeviceName();

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point outSize = new Point();

		// useRealSize picks the full physical size including system decorations; otherwise the
		// size available to the app is used.
		if (useRealSize)
			display.getRealSize(outSize);
		else
			display.getSize(outSize);

		screenWidth = outSize.x;
		screenHeight = outSize.y;

		// Reset to the full screen, so the safe area equals the screen until setSafeArea finds a
		// cutout.
		safeAreaWidth = outSize.x;
		safeAreaHeight = outSize.y;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		float xdpi = displayMetrics.xdpi;
		float ydpi = displayMetrics.ydpi;

		// Checks run in order and the first match wins, so a device matching both phone and tablet
		// reports "phone". If none match, the type stays an empty string.
		String deviceType = "";
		if (helper.isPhone(context))
			deviceType = "phone";
		else if (helper.isTV(context))
			deviceType = "tv";
		else if (helper.isTablet(context))
			deviceType = "tablet";

		boolean isHomeDevice = helper.isEmulator();

		Log.v("logging", "package: " + packageName);
		Log.v("logging", "path: " + packagePath);
		Log.v("logging", "uid: " + uid);
		Log.v("logging", "language: " + language);
		Log.v("logging", "androidVersion: " + androidVersion);
		Log.v("logging", "deviceName: " + deviceName);
		Log.v("logging", "deviceType: " + deviceType);

		CppCom.deviceData(
			packageName, packagePath, dataDir, uid,
			language, androidVersion, deviceName, deviceType,
			screenWidth, screenHeight, xdpi, ydpi, isHomeDevice);
	}

	public static String getUID(Context context)
	{
		// Lookup order is the system ANDROID_ID, then an ID saved in private preferences, then a
		// fresh random UUID. A new UUID is saved with commit so the same value is found on the
		// next launch.
		if (uniqueID == null)
		{
			uniqueID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (uniqueID == null)
			{
				SharedPreferences sharedPrefs = context.getSharedPreferences(
						PREF_UNIQUE_ID, Context.MODE_PRIVATE);
				uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
				if (uniqueID == null)
				{
					uniqueID = UUID.randomUUID().toString();
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString(PREF_UNIQUE_ID, uniqueID);
					editor.commit();
				}
			}
		}
		return uniqueID;
	}

	public static String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public static String getAndroidVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getDeviceName()
	{
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;

		return manufacturer + " " + model;
	}

	@TargetApi(Build.VERSION_CODES.P)
	public static void setSafeArea(View decorView)
	{
		// Below Android P nothing changes and nothing is sent, so the safe area stays the full
		// screen set by delegate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			final WindowInsets windowInsets = decorView.getRootWindowInsets();
			if (windowInsets == null)
				return;

			final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
			// No cutout: the full screen stays the safe area
			if (displayCutout == null)
				return;

			final int insetBottom = displayCutout.getSafeInsetBottom();
			final int insetLeft = displayCutout.getSafeInsetLeft();
			final int insetRight = displayCutout.getSafeInsetRight();
			final int insetTop = displayCutout.getSafeInsetTop();

			// Worked case: a 1080x2340 screen with a 90-pixel top inset and no others gives x 0, y
			// 0, width 1080, height 2250. Note that y takes the bottom inset, not the top.
			safeAreaX = insetLeft;
			safeAreaY = insetBottom;
			safeAreaWidth = screenWidth - insetLeft - insetRight;
			safeAreaHeight = screenHeight - insetBottom - insetTop;

			CppCom.setSafeArea(safeAreaX, safeAreaY, safeAreaWidth, safeAreaHeight);
		}
	}
}
