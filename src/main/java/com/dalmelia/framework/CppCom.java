/*
 * Bridges Java and the native library named "app". The many native declarations let platform code
 * push lifecycle, input, sensor, camera, store, ad and device events into native code. The static
 * Java helpers offer locale-aware case changes, clipboard reads and zip lookups as plain static
 * calls returning strings, booleans or bytes. The static initializer loads the library the first
 * time the class is used, before any native call can run. The shared activity field must be set
 * before readClipboard is called.
 */
package com.dalmelia.framework;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CppCom
{
	/**
	 * Must be assigned before readClipboard runs, since it is handed both to the UI-thread helper
	 * and to Clipboard.
	 */
	public static Activity activity;
	private static List<zipFileCache> fileCacheAllFilesFromZip = new ArrayList<>();
	private static List<zipFileCache> fileCacheFileInZip = new ArrayList<>();
	private static List<zipFileCache> fileCacheDirInZip = new ArrayList<>();

	/**
	 * Holder pairing a path with a status flag and a file list; the three static lists above are
	 * typed on it.
	 */
	private class zipFileCache
	{
		public String path;
		public boolean status;
		public List<String> files;
	}

	/**
	 * Implemented in the native library. Only getMessage and translate among the native methods
	 * return a value; the rest are one-way calls into native code.
	 */
	public static native void main();
	public static native void init();
	public static native void reInit();
	public static native void frame();
	public static native void cleanup();
	public static native void onResume();
	public static native void onPause();
	public static native void onStop();

	public static native void cameraAvailable(boolean available);
	public static native void cameraImage(byte[] data, int width, int height, boolean frontCamera);
	public static native void cameraImageJPEG(byte[] data, int width, int height, boolean frontCamera);
	public static native void cameraImageRGBA(int[] data, int width, int height, boolean frontCamera);

	public static native void pen(int id, float x, float y, int action, float pressure);
	public static native void touch(int id, float x, float y, int action);

	public static native void penAvailable(boolean available);
	public static native void touchAvailable(boolean available);

	public static native void sensorSet(int type, float x, float y, float z);
	public static native void accelerometerAvailable(boolean available);
	public static native void gyroAvailable(boolean available);

	public static native void gamePadConnected(int id);
	public static native void gamePadDisconnected(int id);

	public static native void gamePadReset();

	public static native void gamePadAxisMovement(int id, int axis, float value);
	public static native void gamePadKeyState(int id, int keyCode, boolean pressed);
	public static native void gamePadSetName(int id, String name);
	public static native void gamePadAxisAvailability(int id, int code, boolean available);

	public static native void gameCenterAvailable(boolean available);
	public static native void gameCenterResetAchievement(String key);
	public static native void gameCenterSetPlayerInfo(String id, String name);
	public static native void gameCenterServiceName(String serviceName);

	public static native void setSafeArea(int x, int y, int width, int height);

	public static native void setTouchAvailable(boolean supported);
	public static native void setKeyState(int keyCode, boolean pressed);
	public static native void setKeyboardAvailable(boolean available);

	public static native void networkState(boolean connected, boolean wifi, boolean mobile, boolean roaming,
		boolean metered);
	public static native void inAppPurchaseAvailable(boolean available);
	public static native void inAppPurchase(String products, boolean restored);
	public static native void inAppPurchaseCanceled(String products);
	public static native void inAppPurchaseFailed(String products, boolean restored);
	public static native void inAppSetPrice(String product, String price);

	public static native void resize(int x, int y, int screenWidth, int screenHeight, int width, int height);

	public static native String getMessage();
	public static native void batteryLevel(float level);
	public static native void textInput(String text);
	public static native void backKeyPress();
	public static native void menuKeyPress();

	public static native void adSetInterstitialLoaded(boolean available);
	public static native void adSetBannerLoaded(boolean available);
	public static native void adSetRewardLoaded(boolean available);
	public static native void adSetInterstitialClosed();
	public static native void adSetInterstitialClicked();
	public static native void adSetBannerClicked();
	public static native void adSetRewardClicked();
	public static native void adSetRewarded(String host, int amount);

	public static native String translate(String text);

	public static native void deviceData(String packageName, String address, String dataDir, String uid,
		String language, String androidVersion, String deviceName, String deviceType, int screenWidth, int screenHeight,
		float xdpi, float ydpi, boolean isHomeDevice);

	/**
	 * language is passed straight to the Locale constructor, so casing rules follow that language
	 * (Turkish dotted i, for example).
	 */
	public static String toUppercase(String str, String language)
	{
		return str.toUpperCase(new Locale(language));
	}

	public static String toLowercase(String str, String language)
	{
		return str.toLowerCase(new Locale(language));
	}

	/**
	 * Strings of zero or one character go through the locale-aware toUppercase. Longer ones change
	 * only the first character, so "hello" becomes "Hello" with the rest untouched.
	 */
	public static String toUpperFirstChar(String str, String language)
	{
		if (str.length() <= 1)
			return toUppercase(str, language);

		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	/**
	 * Mirrors toUpperFirstChar: "Hello" becomes "hello", and a single "A" is lowered through
	 * toLowercase with the given language.
	 */
	public static String toLowerFirstChar(String str, String language)
	{
		if (str.length() <= 1)
			return toLowercase(str, language);

		return str.substring(0, 1).toLowerCase() + str.substring(1);
	}

	/**
	 * Runs once when the class is initialized, so every native method above is bound before its
	 * first call. Without it those calls would throw UnsatisfiedLinkError.
	 */
	static
	{
		// Load library
		System.loadLibrary("app");
	}

	public static String readClipboard()
	{
		// Final so the anonymous Runnable can append to it. The clipboard text is collected here
		// and read back after the helper call returns.
		final StringBuffer sb = new StringBuffer("");

		helper.runOnUiThreadAndWait(new Runnable() {
			public void run() {
				sb.append(Clipboard.getClipboard(activity));
			}
		}, activity);

		return sb.toString();
	}

	public static boolean isFileInZip(String path, String file)
	{
		return ZipHelper.isFileInZip(path, file);
	}

	public static boolean isDirInZip(String path, String dirpath)
	{
		return ZipHelper.isDirInZip(path, dirpath);
	}

	/**
	 * Joins every item from ZipHelper.getAllFiles with a trailing newline. Items a and b give
	 * "a\nb\n", and an empty list gives an empty string.
	 */
	public static String getAllFilesFromZip(String path)
	{
		String str = "";

		Iterator it = ZipHelper.getAllFiles(path).iterator();
		while (it.hasNext())
		{
			str += it.next() + "\n";
		}

		return str;
	}

	/**
	 * The text and byte variants both delegate straight to ZipHelper, so any behaviour for a
	 * missing entry comes from there.
	 */
	public static String getStringFileFromZip(String path, String filename)
	{
		return ZipHelper.readFileToString(path, filename);
	}

	public static byte[] getByteFileFromZip(String path, String filename)
	{
		return ZipHelper.readFileToByteArray(path, filename);
	}
}
