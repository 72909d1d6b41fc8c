/*
 * Tracks from proximity sensor events whether something is covering the phone. The result is kept
 * in a static flag that other code can read.
 */
package com.minerex.bosshelper.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.minerex.bosshelper.util.LogUtils;

public class ProximitySensorEventListener implements SensorEventListener {

    /**
     * Static and shared by all listeners; it keeps its last value until the next proximity event.
     */
    public static boolean isPhoneInPocket = false;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] its = event.values;
		if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			System.out.println("its[0]:" + its[0]);
			// Only a reading of exactly 0.0 sets the flag, and any other distance clears it.
			if (its[0] == 0.0) {
				LogUtils.log("hands up in calling activity");
                isPhoneInPocket = true;
			} else {
                isPhoneInPocket = false;

				LogUtils.log("hands moved in calling activity");
			}
		}
	}
}
