/*
 * Routes readings from the accelerometer, orientation and gyroscope to CppCom.sensorSet, tagged 0,
 * 1 and 2. Each sensor gets a SensorEntry that pairs the device's default sensor of that type with
 * a listener and a SensorRunable. The listener stores each incoming event in the runnable and then
 * runs it. activate and deactivate register or unregister that listener with the SensorManager and
 * keep the started flag, so a repeated call of either does nothing.
 */
package com.dalmelia.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Wraps three sensors. The public methods take Sensor.TYPE_ACCELEROMETER, TYPE_ORIENTATION or
 * TYPE_GYROSCOPE as the type.
 */
public class Sensors {
	
	/**
	 * Carries the current event to run(). The listener sets event just before each call, so run()
	 * should only read it during that call.
	 */
	class SensorRunable implements Runnable
	{
		SensorEvent event = null;
		@Override
		public void run(){ }
	}
	
	class SensorEntry
	{
		public boolean started = false;
		public Sensor handle = null;
		public SensorEventListener listener;
		public SensorRunable callback;
		
		
		SensorEntry(int type, SensorRunable call)
		{
			// Reads callback only when an event arrives, and no event can arrive before activate
			// registers the listener, so assigning callback after this is still in time.
			listener = new SensorEventListener() {
				
				@Override
				public void onSensorChanged(SensorEvent event) {
					callback.event = event;
					callback.run();
				}             
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) { }
			};
			callback = call;
			// Uses the outer sensors field, so every entry must be built after the SensorManager
			// is fetched. handle is null when the device has no sensor of this type.
			handle = sensors.getDefaultSensor(type);
		}
	}
	
	private Context context;
	private SensorManager sensors;
	private SensorEntry accelerometer = null;
	private SensorEntry orientation = null;
	private SensorEntry gyroscope = null;

	
	Sensors(Context con)
	{
		context = con;
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		accelerometer = new SensorEntry(Sensor.TYPE_ACCELEROMETER, new SensorRunable() {
			public void run()
			{
				CppCom.sensorSet(0, event.values[0], event.values[1], event.values[2]);
			}
		});
		
		orientation = new SensorEntry(Sensor.TYPE_ORIENTATION, new SensorRunable() {
			public void run()
			{
				CppCom.sensorSet(1, event.values[0], event.values[1], event.values[2]);
			}
		});
		
		gyroscope = new SensorEntry(Sensor.TYPE_GYROSCOPE, new SensorRunable() {
			public void run()
			{
				CppCom.sensorSet(2, event.values[0], event.values[1], event.values[2]);
			}
		});
	}
	
	public SensorEntry getSensorByType(int type)
	{
		if(type == Sensor.TYPE_ACCELEROMETER)
			return accelerometer;
		else if(type == Sensor.TYPE_ORIENTATION)
			return orientation;
		else if(type == Sensor.TYPE_GYROSCOPE)
			return gyroscope;

		return null;
	}

	
	/**
	 * True only when type is one of the three and the device supplied a default sensor for it.
	 */
	public boolean check(int type)
	{
		SensorEntry sensor;
		sensor = getSensorByType(type);
		if(sensor != null && sensor.handle != null)
			return true;
		return false;
	}
	
	
	public boolean isAvailiable(int type)
	{
		PackageManager pm = context.getPackageManager();
        
		if(type == Sensor.TYPE_ACCELEROMETER)
			return pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
		else if(type == Sensor.TYPE_ORIENTATION) //orientation is always reported as available
            return true;
		else if(type == Sensor.TYPE_GYROSCOPE)
			return pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
		return false;
	}
	
	
	public void activate(int type)
	{
		SensorEntry sensor = getSensorByType(type);
		if(sensor == null || sensor.started)
			return;
		
		// config.sensorSpeed is the sampling rate passed to the SensorManager for every sensor.
		sensors.registerListener(sensor.listener, sensor.handle, config.sensorSpeed);
		sensor.started = true;
	}
	
	public void deactivate(int type)
	{
		SensorEntry sensor = getSensorByType(type);
		if(sensor == null || sensor.started == false)
			return;

		sensors.unregisterListener(sensor.listener);
		sensor.started = false;
	}
}
