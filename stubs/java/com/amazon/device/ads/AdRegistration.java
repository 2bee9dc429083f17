/*
 * Stand-in for Amazon's ad SDK: it keeps the app key and the testing flag.
 */
package com.amazon.device.ads;

public class AdRegistration {
	static String appKey = null;
	static boolean testing = false;

	public static void setAppKey(String key) {
		appKey = key;
	}

	public static void enableTesting(boolean enable) {
		testing = enable;
	}
}
