/*
 * Routes text commands pulled from native code through CppCom.getMessage to Android services such
 * as ads, purchases, game services, store links, sensors, the camera and the clipboard.
 * getMessages empties the native queue and posts each message to the UI thread, where
 * processMessage splits it into four pipe-separated fields (source, operation, subject, value) and
 * dispatches on source. The static fields hold the activity and service objects that every handler
 * shares. When a source's object is null, its branch is skipped and the message ends at the
 * warning log.
 */
package com.dalmelia.framework;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.net.Uri;
import android.util.Log;

import java.net.URLEncoder;

public class platformMessage {

    /**
     * Optional hardware helpers; the sensor, camera and gamepad branches below each check their
     * object for null before use.
     */
    public static camera cam;
    public static Sensors sensorObj;
    public static GamePadController gamePad;

    /**
     * getMessages posts every message through this activity, so it must be set before messages are
     * drained; it is also the Context for intents, properties and dialogs.
     */
    public static MainActivity activity;
    public static GlView glView;
    public static AdManager ad;
    public static InAppPurchase inApp;
    public static GameCenter gameCenter;

    /**
     * Loops until CppCom.getMessage returns an empty string, so an empty message can never be
     * delivered. Each message is handed to runOnUiThread, which keeps them in the order they were
     * read.
     */
    static void getMessages(){
        String msg = CppCom.getMessage();
        while (!msg.equals("")) {
            // A separate final copy is needed because msg is reassigned on every pass, and the
            // anonymous Runnable can only capture a final local.
            final String fMsg = msg;
            activity.runOnUiThread(new Runnable() {
                public void run(){
                    processMessage(fMsg);
                }
            });

            msg = CppCom.getMessage();
        }
    }

    /**
     * Expects at least three '|' separators; value takes the rest, so it may contain more pipes.
     * With fewer separators an index is -1 and substring throws StringIndexOutOfBoundsException.
     * For example, "ad|x|show|reward" gives source "ad", operation "x", subject "show", value
     * "reward", which calls showReward.
     */
    static void processMessage(String msg){
        int idxSep1 = msg.indexOf("|");
        int idxSep2 = msg.indexOf("|", idxSep1+1);
        int idxSep3 = msg.indexOf("|", idxSep2+1);

        String source = msg.substring(0, idxSep1);
        String operation = msg.substring(idxSep1+1, idxSep2);
        String subject = msg.substring(idxSep2+1, idxSep3);
        String value = msg.substring(idxSep3+1);

        // The ad branch ignores operation: any subject other than "show" hides the banner, and any
        // value other than fullscreen, interstitial or reward shows the banner.
        if(source.equals("ad") && ad != null){
            if (subject.equals("show")) {
                if(value.equals("fullscreen") || value.equals("interstitial")){
                    ad.showInterstitial();
                }
                else if (value.equals("reward")) {
                    ad.showReward();
                }
                else {
                    ad.showBanner();
                }
            }
            else {
                ad.hideBanner();
            }
        }
        else if(source.equals("inAppPurchase") && inApp != null){
            if(operation.equals("init")){
                // subject carries ';'-separated product ids, e.g. "a;b" becomes ["a","b"].
                String[] productIds = subject.split(";");
                inApp.initWithIds(productIds);
            }
            else if(operation.equals("purchase")){
                // Only the exact value "checkAlreadyPurchased" sets forceCheck; any other value
                // purchases without it.
                boolean forceCheck = value.equals("checkAlreadyPurchased");
                inApp.purchase(subject, forceCheck);
            }
            else if(operation.equals("check")){
                inApp.getPurchasedItems(true);
            }
            else if(operation.equals("getPrices")){
                String[] productIds = subject.split(";");
                inApp.requestPrices(productIds);
            }
        }
        else if(source.equals("gameCenter") && gameCenter != null){
            if(operation.equals("login")) gameCenter.login();
            else if(operation.equals("reportScore")){
                // Float.valueOf throws NumberFormatException for non-numeric text;
                // "gameCenter|reportScore|board|12.5" reports 12.5f to "board".
                float f = Float.valueOf(value);
                gameCenter.reportScore(subject, f);
            }
            else if(operation.equals("reportAchievement")){
                float f = Float.valueOf(value);
                gameCenter.reportAchievement(subject, f);
            }
            else if(operation.equals("showHighscore")) gameCenter.showScores(subject);
            else if(operation.equals("showAchievements")) gameCenter.showAchievements();
        }
        else if(source.equals("app") && activity != null){
            // Alert is chosen by operation, while the other app actions below are chosen by
            // subject, so "alert" wins whatever the subject is.
            if(operation.equals("alert")) {
                helper.alert(subject, value, activity);
            }
            else if(subject.equals("close")) {
                // finish is followed by System.exit, which ends the whole process at once rather
                // than waiting for the activity lifecycle.
                activity.finish();
                System.exit(0);
            }
            else if(subject.equals("openURL")) {
                if(!value.startsWith("http://") && !value.startsWith("https://")){
                    value = "http://"+value;
                }
                Uri uri = Uri.parse(value);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(i);
                }
                catch (ActivityNotFoundException e){
                    // the user might not have a browser installed in some cases
                    e.printStackTrace();
                }
            }
            else if(subject.equals("openFacebook")) {
                // If the Facebook app is absent, getApplicationInfo throws, and that exception
                // lands in the catch below, which opens the web page instead.
                try {
                    // Check if the Facebook app is installed
                    ApplicationInfo info = activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0 );
                    // A disabled Facebook app is pushed onto the same browser fallback by
                    // throwing.
                    if( !info.enabled ){
                        throw new Exception();
                    }

                    // Create the URL
                    String facebookUrl = "fb://facewebmodal/f?href=" + URLEncoder.encode("http://m.facebook.com/"+value, "UTF-8");

                    // Open URL in Facebook app
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                    activity.startActivity(facebookIntent);
                }
                catch (Exception e) {
                    // Open URL in browser
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+value));
                    activity.startActivity(i);
                }
            }
            else if(subject.equals("openApp")) {
                // For store links the value is the target package name. The store app scheme is
                // tried first, and ActivityNotFoundException switches to the equivalent web URL.
                if(config.amazonStore){
                    Uri path = Uri.parse("amzn://apps/android?p="+value);
                    Intent i = new Intent(Intent.ACTION_VIEW, path);
                    try {
                        activity.startActivity(i);
                    }
                    catch (ActivityNotFoundException e) {
                        // the user doesn't have the amazon app store app or no display
                        path = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+value);
                        i = new Intent(Intent.ACTION_VIEW, path);
                        activity.startActivity(i);
                    }
                }
                else {
                    Uri path = Uri.parse("market://details?id=" + value);
                    Intent i = new Intent(Intent.ACTION_VIEW, path);
                    try {
                        activity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // the user doesn't have the play store app or no display
                        path = Uri.parse("http://play.google.com/store/apps/details?id=" + value);
                        i = new Intent(Intent.ACTION_VIEW, path);
                        activity.startActivity(i);
                    }
                }
            }
            else if(subject.equals("rate")) {
                if(config.amazonStore){
                    String amazonId = "";
                    // The ASIN is read from app.info under the configured appPath; without the
                    // property amazonId stays empty and the package name is used instead.
                    if(helper.isProperty("app/"+config.appPath+"/resources/app.info", "amazon_app_shop_asin", activity)){
                        amazonId = helper.getStringProperty("app/"+config.appPath+"/resources/app.info", "amazon_app_shop_asin", activity);
                    }

                    Uri path = Uri.parse("amzn://apps/android?asin=" + amazonId);
                    if (amazonId.equals("")) {
                        path = Uri.parse("amzn://apps/android?p=" + activity.getPackageName());
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW, path);
                    try {
                        activity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // The web fallback picks ASIN or package name by the same rule as the
                        // first attempt.
                        if (!amazonId.equals("")) {// do we have an amazon id?
                            path = Uri.parse("http://www.amazon.com/gp/mas/dl/android?asin=" + amazonId);
                        } else {
                            path = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + activity.getPackageName());
                        }
                        i = new Intent(Intent.ACTION_VIEW, path);
                        activity.startActivity(i);
                    }
                }
                else {
                    // Rating always targets this app's own package; value is not used here.
                    Uri path = Uri.parse("market://details?id=" + activity.getPackageName());
                    Intent i = new Intent(Intent.ACTION_VIEW, path);
                    try {
                        activity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // the user doesn't have the play store app or no display
                        path = Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName());
                        i = new Intent(Intent.ACTION_VIEW, path);
                        activity.startActivity(i);
                    }
                }
            }
            else if(subject.equals("moreApps")) {
                if(config.amazonStore){
                    String amazonId = "";
                    if(helper.isProperty("app/"+config.appPath+"/resources/app.info", "amazon_app_shop_asin", activity)){
                        amazonId = helper.getStringProperty("app/"+config.appPath+"/resources/app.info", "amazon_app_shop_asin", activity);
                    }

                    // Same ASIN-or-package choice as rating, with showAll=1 added to list the
                    // developer's apps.
                    Uri path = Uri.parse("amzn://apps/android?asin=" + amazonId + "&showAll=1");
                    if (amazonId.equals("")) {
                        path = Uri.parse("amzn://apps/android?p=" + activity.getPackageName() + "&showAll=1");
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW, path);
                    try {
                        activity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        if (!amazonId.equals("")) {// do we have an amazon id?
                            path = Uri.parse("http://www.amazon.com/gp/mas/dl/android?asin=" + amazonId + "&showAll=1");
                        } else {
                            path = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + activity.getPackageName() + "&showAll=1");
                        }
                        i = new Intent(Intent.ACTION_VIEW, path);
                        activity.startActivity(i);
                    }
                }
                else {
                    // "company" is read first, and "play_store_developer_name" overrides it when
                    // present; if neither exists the id is empty.
                    String developer = "";
                    if(helper.isProperty("app/"+config.appPath+"/resources/app.info", "company", activity)){
                        developer = helper.getStringProperty("app/"+config.appPath+"/resources/app.info", "company", activity);
                    }
                    if(helper.isProperty("app/"+config.appPath+"/resources/app.info", "play_store_developer_name", activity)){
                        developer = helper.getStringProperty("app/"+config.appPath+"/resources/app.info", "play_store_developer_name", activity);
                    }
                    // Spaces become '+' and letters are lowercased, e.g. "My Studio" becomes
                    // "my+studio".
                    developer = developer.replace(" ", "+").toLowerCase();

                    Uri path = Uri.parse("market://developer?id="+developer);
                    Intent i = new Intent(Intent.ACTION_VIEW, path);
                    try {
                        activity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // the user doesn't have the play store app or no display
                        path = Uri.parse("http://play.google.com/store/apps/developer?id=" + developer);
                        i = new Intent(Intent.ACTION_VIEW, path);
                        activity.startActivity(i);
                    }
                }
            }
            else if(subject.equals("showAdsConsent")) {
                // The consent form needs the ad manager as well as the activity; without it the
                // request is dropped silently.
                if(ad != null){
                    ad.showConsentForm();
                }
            }
        }
        else if(source.equals("device")){
            // subject is the duration in milliseconds; Integer.valueOf throws on non-integer text.
            if(operation.equals("vibrate")){
                int vibToMillis = Integer.valueOf(subject);
                helper.vibrate(activity, vibToMillis);
            }
        }
        else if(source.equals("keyboard") && activity != null){
            if(operation.equals("getInput")){
                boolean showKeyboard = false;
                // Only "true", "TRUE" or "1" turn the keyboard on; for example "True" leaves it
                // off.
                if(subject.equals("true") || subject.equals("TRUE") || subject.equals("1")) showKeyboard = true;

                activity.showInput(value, showKeyboard);
            }
        }
        else if(source.equals("camera") && cam != null){
            // activate, deactivate and takePhoto are matched on subject regardless of operation;
            // the resolution settings also require operation "settings".
            if(subject.equals("activate")){
                if(value.equals("withFlash")) {
                    cam.activate(true);
                }
                else {
                    cam.activate(false);
                }
            }
            else if(subject.equals("deactivate")){
                cam.deactivate();
            }
            else if(subject.equals("takePhoto")){
                cam.takePhoto();
            }
            else if(operation.equals("settings") && subject.equals("maxImageResolution")){
                // value must be an integer string, or parseInt throws NumberFormatException.
                cam.setMaxImageRes(Integer.parseInt(value));
            }
            else if(operation.equals("settings") && subject.equals("maxPreviewResolution")){
                cam.setMaxPreviewRes(Integer.parseInt(value));
            }
        }
        else if(source.equals("accelerometer") && sensorObj != null){
            if(subject.equals("activate")){
                // Each sensor source maps to one Sensor type constant; subjects other than
                // activate and deactivate are ignored without a log.
                sensorObj.activate(Sensor.TYPE_ACCELEROMETER);
            }
            else if(subject.equals("deactivate")){
                sensorObj.deactivate(Sensor.TYPE_ACCELEROMETER);
            }
        }
        else if(source.equals("orientation") && sensorObj != null){
            if(subject.equals("activate")){
                sensorObj.activate(Sensor.TYPE_ORIENTATION);
            }
            else if(subject.equals("deactivate")){
                sensorObj.deactivate(Sensor.TYPE_ORIENTATION);
            }
        }
        else if(source.equals("gyroscope") && sensorObj != null){
            if(subject.equals("activate")){
                sensorObj.activate(Sensor.TYPE_GYROSCOPE);
            }
            else if(subject.equals("deactivate")){
                sensorObj.deactivate(Sensor.TYPE_GYROSCOPE);
            }
        }
        else if(source.equals("clipboard") && activity != null){
            if(operation.equals("copy")){
                // Copies subject; value is not used.
                Clipboard.setClipboard(activity, subject);
            }
        }
        else if(source.equals("joystick")){
            if(operation.equals("vibrate")){
                // subject and value are both parsed as integers for the vibration; with no gamepad
                // the message is dropped silently rather than logged.
                if(gamePad != null) gamePad.vibrate(Integer.parseInt(subject), Integer.parseInt(value));
            }
        }
        else {
            // Reached for unknown sources and for known sources whose object is null; an unknown
            // operation or subject inside a matched source is ignored without this warning.
            Log.w("logging", "warning: no rule for platform message: |"+msg+"| ");
        }
    }
}
