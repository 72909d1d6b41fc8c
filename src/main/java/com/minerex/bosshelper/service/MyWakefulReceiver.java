/*
 * Routes a wakeful broadcast to a location service and holds a wake lock while that service
 * starts. On EMUI 8 devices the target is EMUI8LocationService; on all others it is
 * LocationService. In both cases the IsLocationNow, isRegisterProximitySensor and
 * isRegisterLightSensor flags are copied across, and each missing flag defaults to false.
 */
package com.minerex.bosshelper.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.minerex.bosshelper.util.ApkToolHelper;

public class MyWakefulReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Both branches build the same extras and differ only in the target service class.
            if(ApkToolHelper.isEMUI8()){
                Intent serviceIntent = new Intent(context, EMUI8LocationService.class);
                serviceIntent.putExtra("IsLocationNow", intent.getBooleanExtra("IsLocationNow", false));
                serviceIntent.putExtra("isRegisterProximitySensor", intent.getBooleanExtra("isRegisterProximitySensor", false));
                serviceIntent.putExtra("isRegisterLightSensor", intent.getBooleanExtra("isRegisterLightSensor", false));
                startWakefulService(context, serviceIntent);
            }else{
                Intent serviceIntent = new Intent(context, LocationService.class);
                serviceIntent.putExtra("IsLocationNow", intent.getBooleanExtra("IsLocationNow", false));
                serviceIntent.putExtra("isRegisterProximitySensor", intent.getBooleanExtra("isRegisterProximitySensor", false));
                serviceIntent.putExtra("isRegisterLightSensor", intent.getBooleanExtra("isRegisterLightSensor", false));
                startWakefulService(context, serviceIntent);
            }

        }

    }

}
