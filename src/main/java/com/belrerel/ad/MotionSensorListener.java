/*
 * Listens to the accelerometer, and also to the magnetometer while the compass is on, and turns
 * readings into controller callbacks for heading, shake, tilt and orientation. Compass, shake and
 * the shared tilt/orientation feature each keep a count of active users. A start registers sensors
 * only when its count goes from 0 to 1, and sensors are unregistered only when every count is back
 * at 0. onSensorChanged carries state between events: the latest readings, the last processed
 * sample and the shake timers.
 */
package com.belrerel.ad;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.belrerel.ad.controller.LMSensorController;

import java.util.List;

public class MotionSensorListener implements SensorEventListener {
	
	/**
	 * Minimum scaled change rate, as computed in onSensorChanged, for a sample to count as motion;
	 * shakeInterval is the minimum number of milliseconds between two onShake calls.
	 */
	private int shakeThreshold = 1000; 
	private int shakeInterval = 2000;

	private int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
	private int sensorType = Sensor.TYPE_ACCELEROMETER;
	private long lastShakeTime;
	private int motionCount;
	/**
	 * Time of the last over-threshold sample; a gap of more than 500 ms resets motionCount.
	 */
	private long lastMotionTime;
	private long lastSampleTime;
	private boolean hasAccelerometer;
	private boolean hasMagnetic;
	// number of callers currently registered for orientation or tilt
	// updates
	int orientationRefCount = 0;
	// number of callers currently registered for shake
	// updates
	int shakeRefCount = 0;
	// number of callers currently registered for compass
	// updates
	int compassRefCount = 0;
	// count also checked before the sensors are unregistered
	int pendingRefCount = 0;
	// most recent sensor data values received by this listener
	private float[] accelerometerValues = { 0f, 0f, 0f };
	private float[] previousAccelerometerValues = { 0f, 0f, 0f };
	private float[] orientationValues = { -1, -1, -1 };
	private float[] magneticValues;
	private float lastAzimuth = -999;
	private float lastPitch = -999;
	private float lastRoll = -999;
	private float filterX = 0;
	private float filterY = 0;
	private float filterZ = 0;

	public boolean orientationEnabled = false;
	public boolean tiltEnabled = false;
	
	LMSensorController controller = null;
	private SensorManager sensorManager;

	public MotionSensorListener(Context context,LMSensorController controller) {
		this.controller = controller;
		sensorManager = (SensorManager) context
		.getSystemService(Context.SENSOR_SERVICE);
	}

	private void registerSensor() {
		// Uses the first sensor of the current type and does nothing when the device has none.
		List list = sensorManager.getSensorList(sensorType);
		if (list.size() > 0)
			sensorManager.registerListener(this, (Sensor) list.get(0), sensorDelay);
	}

	private void registerCompass() {
		List list = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
		if (list.size() > 0) {
			sensorManager.registerListener(this, (Sensor) list.get(0),
					sensorDelay);
			// The accelerometer is registered as well because a heading needs both readings; with
			// no magnetometer, neither sensor is registered.
			registerSensor();
		}

	}

	public void unregisterSensors() {
		if (compassRefCount == 0 && shakeRefCount == 0
				&& orientationRefCount == 0 && pendingRefCount == 0) {
			// Unregisters this listener from every sensor at once, so nothing is removed while any
			// feature is still counted.
			sensorManager.unregisterListener(this);
		}
	}

	public void setSensorConfig(int delay, int type) {
		sensorDelay = delay;
		sensorType = type;
		// The new delay and type apply at the next registerSensor call; when orientation or shake
		// users exist, it registers again at once.
		if (orientationRefCount > 0 || shakeRefCount > 0) {
			unregisterSensors();
			registerSensor();
		}
	}

	public void startCompass() {
		if (compassRefCount == 0)
			registerCompass();
		compassRefCount++;
	}
	
	public void setShakeThresholds(int threshold, int timeInterval) {
		this.shakeThreshold = threshold;
		this.shakeInterval = timeInterval;
	}

	public void stopCompass() {
		if (compassRefCount > 0) {
			if (--compassRefCount == 0)
				unregisterSensors();
		}
	}

	public void startTilt() {
		tiltEnabled = true;
		// Tilt and orientation share orientationRefCount, so whichever starts first switches to
		// the faster game delay and registers the accelerometer.
		if (orientationRefCount == 0) {
			sensorDelay = SensorManager.SENSOR_DELAY_GAME;
			sensorType = Sensor.TYPE_ACCELEROMETER;
			registerSensor();
		}
		orientationRefCount++;
	}

	public void stopTilt() {
		tiltEnabled = false;
		if (orientationRefCount > 0) {
			if (--orientationRefCount == 0)
				unregisterSensors();
		}
	}
	
	public void startOrientation() {
		orientationEnabled = true;
		if (orientationRefCount == 0) {
			sensorDelay = SensorManager.SENSOR_DELAY_GAME;
			sensorType = Sensor.TYPE_ACCELEROMETER;
			registerSensor();
		}
		orientationRefCount++;
	}

	public void stopOrientation() {
		orientationEnabled = false;
		if (orientationRefCount > 0) {
			if (--orientationRefCount == 0)
				unregisterSensors();
		}
	}

	public void startShake() {
		if (shakeRefCount == 0) {
			setSensorConfig(SensorManager.SENSOR_DELAY_GAME,
					Sensor.TYPE_ACCELEROMETER);
			registerSensor();
		}
		shakeRefCount++;
	}

	public void stopShake() {
		if (shakeRefCount > 0) {
			if (--shakeRefCount == 0) {
				setSensorConfig(SensorManager.SENSOR_DELAY_NORMAL,
						Sensor.TYPE_ACCELEROMETER);
				unregisterSensors();
			}
		}
	}

	/**
	 * Returns the most recent navigation angle.
	 */
	public float getAzimuth() {
		// Azimuth in radians from SensorManager.getOrientation; it stays -1 until readings from
		// both sensors have been combined.
		return orientationValues[0];
	}

	public int getShakeThreshold() {
		return shakeThreshold;
	}

	public int getShakeInterval() {
		return shakeInterval;
	}

	public void reset() {
		// The counts are zeroed first so that unregisterSensors passes its check; any exception it
		// throws is ignored.
		orientationRefCount = 0;
		shakeRefCount = 0;
		compassRefCount = 0;
		pendingRefCount = 0;
		try {
			unregisterSensors();
		} catch (Exception e) {

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// Readings are cloned so that later events cannot change the stored values.
			accelerometerValues = event.values.clone();
			hasAccelerometer = true;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			magneticValues = event.values.clone();
			hasMagnetic = true;
			break;
		}

		if (magneticValues != null && accelerometerValues != null
				&& hasAccelerometer && hasMagnetic) {
			// Both flags are cleared, so the next heading needs a fresh reading from each sensor.
			hasAccelerometer = false;
			hasMagnetic = false;

			float R[] = new float[9];
			float I[] = new float[9];
			SensorManager.getRotationMatrix(R, I, accelerometerValues,
					magneticValues);

			orientationValues = new float[3];
			SensorManager.getOrientation(R, orientationValues);

			controller.onHeadingChange(orientationValues[0]);
		}

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long now = System.currentTimeMillis();

			if ((now - lastMotionTime) > 500) {
				motionCount = 0;
			}

			// Samples closer than 100 ms to the last processed one are ignored; the value is the
			// change in axis sum since that sample per ms times 10000, e.g. a change of 3 over 150 ms
			// gives 200.
			if ((now - lastSampleTime) > 100) {
				long timeInMilliseconds = now - lastSampleTime;
				float speed = Math
						.abs((accelerometerValues[0] + accelerometerValues[1]
								+ accelerometerValues[2]
								- previousAccelerometerValues[0]
								- previousAccelerometerValues[1] - previousAccelerometerValues[2]))
						/ timeInMilliseconds * 10000;

				if (speed > shakeThreshold) {
					motionCount++;

					// A shake needs two over-threshold samples, each within 500 ms of the one
					// before, and more than shakeInterval since the last shake. With the 2000 ms
					// default, a second shake 1500 ms after the first is not reported.
					if (motionCount >= 2) {
						if ((now - lastShakeTime) > shakeInterval) {
							lastShakeTime = now;
							motionCount = 0;
							controller.onShake();
						}
					}

					lastMotionTime = now;
				}
				lastSampleTime = now;
				// Storing the reference works because each accelerometer event assigns a new clone
				// to accelerometerValues instead of writing into it. lastSampleTime starts at 0,
				// so the first sample's interval is the whole clock value and its rate is near 0.
				previousAccelerometerValues = accelerometerValues;
				
				// Tilt and orientation values go out at most once per 100 ms, both taken from the
				// same accelerometer sample.
				if (tiltEnabled) {
					controller.onTilt(accelerometerValues[0],
							accelerometerValues[1], accelerometerValues[2]);
				}

				if (orientationEnabled) {
					float x = event.values[0];
					float y = event.values[1];
					float z = event.values[2];

					controller.orientationChange(x, y, z);
				}
			}
		}

		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			long now = System.currentTimeMillis();
		}
	}

}
