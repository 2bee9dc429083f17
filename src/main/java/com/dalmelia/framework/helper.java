/*
 * Collects static Android utilities: reading assets and asset property files, showing toasts and
 * alert dialogs, scheduling work on Timer threads, running code on the UI thread and waiting for
 * it, and checking the device type and features. Property lookups reopen and parse the asset file
 * on every call. The bool, int and presence checks all build on getStringProperty.
 */
package com.dalmelia.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class helper {

	public static Bitmap getBitmapFromAsset(final String strName, Context context) throws IOException {
		AssetManager assetManager = context.getAssets();
	 
	    InputStream istr = assetManager.open(strName);
	    // Returns null when the stream cannot be decoded as an image.
	    Bitmap bitmap = BitmapFactory.decodeStream(istr);
	    istr.close();
	 
	    return bitmap;
	}
	
	static public void showInfoPopup(String info, Context context, boolean longDelay)
	{
		int duration = Toast.LENGTH_SHORT;
		if(longDelay)
			duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, info, duration);
		toast.show();
	}
	
	public static void alert(String title, String msg, Context context)
	{
	     AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
	
	     alertDialog.setTitle(title);
	     alertDialog.setMessage(msg);
	     // Not cancelable, so only the Ok button closes the dialog.
	     alertDialog.setCancelable(false);
	     alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	
	            public void onClick(DialogInterface dialog, int which) {
	                  dialog.dismiss();
	            }
	     });
	
	     alertDialog.show();
	}
	
	public static String getStringProperty(String name, String propName, Context context)
	{
		Properties properties = new Properties();  
		// Stays "" when the asset cannot be opened or read. getProperty gives null when the key is
		// missing, so callers must handle both "" and null.
		String res = "";
		InputStream inputStream = null;
		
		try {
			inputStream = context.getResources().getAssets().open(name, AssetManager.ACCESS_RANDOM);  
			properties.load(inputStream);
			res = properties.getProperty(propName);
			properties.clear();
			
			inputStream.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return res;
			
	}
	
	public static boolean getBoolProperty(String name, String propName, Context context)
	{
		String prop = getStringProperty(name, propName, context);
		
		// Accepts exactly "1" or "true". "TRUE", "yes" and a missing key all give false.
		if(prop != null && (prop.equals("1") || prop.equals("true")))
			return true;
		else
			return false;
	}
	
	public static int getIntProperty(String name, String propName, Context context)
	{
		String prop = getStringProperty(name, propName, context);
		// A missing key (null), or an empty or non-numeric value, makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(prop);
	}
	
	
	public static boolean isProperty(String name, String propName, Context context)
	{
		String prop = getStringProperty(name, propName, context);
		
		// Counts the property as set only when its value is non-null and non-empty; a key present
		// with no value counts as unset.
		if(prop != null && !prop.equals(""))
			return true;
		else
			return false;
	}
	

	
	/**
	 * An instance method, unlike the rest of this class. readLine drops line breaks, so lines are
	 * joined with nothing between them: a file with lines a and b gives "ab". On an error,
	 * whatever was read so far is returned.
	 */
	public String ReadFromfile(String fileName, Context context) {
	      StringBuilder returnString = new StringBuilder();
	      InputStream fIn = null;
	      InputStreamReader isr = null;
	      BufferedReader input = null;
	      try {
	    	  fIn = context.getResources().getAssets()
	              .open(fileName, AssetManager.ACCESS_RANDOM);
	          isr = new InputStreamReader(fIn);
	          input = new BufferedReader(isr);
	          String line = "";
	          while ((line = input.readLine()) != null) {
	              returnString.append(line);
	          }
	      } catch (Exception e) {
	    	  e.getMessage();
	      } finally {
	          try {
	              if (isr != null)
	              	isr.close();
	              if (fIn != null)
	                  fIn.close();
	              if (input != null)
	                  input.close();
	          } catch (Exception e2) {
	              e2.getMessage();
	          }
	      }
	      return returnString.toString();
	}
	

	
	/**
	 * Each call starts a new Timer thread, which ends after the run. runFunc runs on that thread,
	 * not on the UI thread.
	 */
	public static void setTimeout(final Runnable runFunc, final long milliseconds){
		final Timer timer = new Timer();
		   TimerTask task = new TimerTask() {
		    @Override
		    public void run() {
		    	runFunc.run();
		    	timer.cancel();
		    }
		};
			
		timer.schedule(task, milliseconds);
	}
	
	
	/**
	 * The first run comes after one period. At a fixed rate, late runs are executed back to back
	 * to catch up. Runs go on until the returned timer is cancelled.
	 */
	public static Timer setInterval(final Runnable runFunc, final long milliseconds){
		Timer timer = new Timer();
		   TimerTask task = new TimerTask() {
		        @Override
		        public void run() {
		        	runFunc.run();
		        }
		    };
			
		    timer.scheduleAtFixedRate(task, milliseconds, milliseconds);
		    return timer;
	}
	
	
	public static boolean isAmazonDevice()
	{
		// Compares the manufacturer string exactly, case included.
		return android.os.Build.MANUFACTURER.equals("Amazon");
	}
	
	public static boolean isKindleFire()
	{
		// The model must equal the full name checked here or start with "KF".
		return android.os.Build.MANUFACTURER.equals("Amazon") &&
			(android.os.Build.MODEL.equals("Kindle Fire") || android.os.Build.MODEL.startsWith("KF"));
	}
	
	public static boolean isFireTV()
	{
		// Compares only the first three characters of the model with "AFT".
		return android.os.Build.MANUFACTURER.equals("Amazon") && android.os.Build.MODEL.substring(0, 3).equals("AFT");
	}
	
	public static boolean isTablet(Context context) 
	{
		// Masks out the screen size class, so large and xlarge screens count as tablets while
		// small and normal ones do not.
		return (context.getResources().getConfiguration().screenLayout
		        & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static boolean isTV(Context context) 
	{
		// The manufacturer-and-model check runs first, then the UI mode reported by the system.
		if(isFireTV())
			return true;
		
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
		    return true;
		}
		return false;
	}
	
	public static boolean isPhone(Context context) 
	{
		// A large-screen TV counts as both tablet and TV, but never as a phone.
		return !isTablet(context) && !isTV(context);
	}
	
	static void runOnUiThreadAndWait(final Runnable func,  Activity context)
	{			
		final boolean onMain = Thread.currentThread() == Looper.getMainLooper().getThread();
		
		// On the main thread, func runs directly, because posting it there and then blocking that
		// same thread would wait forever.
		if (onMain){ func.run(); return; }
		
		// With zero permits, acquire blocks until the posted runnable releases one after func
		// returns.
		final Semaphore mutex = new Semaphore(0); //set mutex to locked state
		
		context.runOnUiThread(new Runnable() {	
            public void run()
            {
            	func.run();
            	mutex.release();  //release after func has run
            }
        });

		try {
			// If the wait is interrupted, this returns even though func may not have run yet.
			mutex.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}				
	}
	
	
	 /**
	  * A non-static inner class, so creating one needs a helper instance.
	  */
	 public class objectSetter<T> 
	 {
	  T object;
	  public void set(final T object) 
	  {
	   this.object = object;
	  }

	  public T get() 
	  {
	    return object;
	  }
	 }
	
    public static String stackTraceToString(Exception e) 
    {      
    	StringBuilder sb = new StringBuilder();
        // No separator follows the message, so the first frame is appended directly after it; a
        // null message appears as "null".
        sb.append(e.getMessage());
        StackTraceElement[] stack = e.getStackTrace();
        for (StackTraceElement stackTraceElement : stack) {
            sb.append(stackTraceElement.toString());
            sb.append("\n");
        }
        return sb.toString();
    }
    
    public static boolean hasTouchInput(Context context)
    {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);	
    }
    
	public static void vibrate(Activity act, int ms)
	{
		Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		// Nothing happens when there is no vibrator service. ms is the vibration length in
		// milliseconds.
		if(v != null)
			v.vibrate(ms);
	}
	
	public static boolean isEmulator()
	{
		// A heuristic: true when the model or the build fingerprint contains any of these marker
		// strings.
		return (Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.FINGERPRINT.contains("generic"));
	}
}
