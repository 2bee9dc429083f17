/*
 * Holds app-wide settings as mutable static fields with defaults; Sensors.activate passes
 * sensorSpeed to the SensorManager as the sampling rate.
 */
package com.dalmelia.framework;

public class config {
	public static String appPath = "";
	
//AdMob
	public static String adPos = ""; 
	public static String adMobIdBanner = "";
	public static String adMobIdInterstitial = "";
	public static String adMobIdReward = "";
	public static int maxAdClicks = 5;
	public static int adCloseTimeout = 30;
	
//Amazon
	public static boolean amazonStore = false;
	public static String adAmazon = "";
	
	
	public static boolean debugMode = false;
	
	public static int sensorSpeed = 1; //0=fastest, 1=game, 2=ui, 3=normal
}
