/*
 * Keeps the latest device temperature received by broadcast in a static field that PropertyHelper
 * reads. register creates one receiver and registers it on the application context. It listens for
 * two actions whose names are stored Base64-encoded and decoded at registration.
 */
package com.heytap.statistics.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.coloros.cloud.util.CloudUtils3;
import com.heytap.statistics.util.Logger;

public class TemperatureBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "TemperatureBroadcastReceiver";
    /**
     * volatile, so a value written on the broadcast thread is visible to readers on other threads.
     */
    private static volatile int temperature = 24;  //默认是舒适温度
    private static TemperatureBroadcastReceiver instance;
    private static String encodedAction = "b3Bwby5pbnRlbnQuYWN0aW9uLlRIRVJNQUxfTEVWRUxfQ0hBTkdF";
    private static String encodedExtraAction = "b3BsdXMuaW50ZW50LmFjdGlvbi5USEVSTUFMX0xFVkVMX0NIQU5HRQ==";

    public static int getTemperature() {
        return temperature;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A broadcast without this extra sets the temperature to 0.
            temperature = intent.getIntExtra("currenttemperature", 0);
            Logger.debug(TAG, "Temperature  is " + temperature);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void register(Context context) {
        Logger.debug(TAG, "init   TemperatureBroadcastReceiver  ");
        // The static instance makes repeat calls do nothing. If registration throws, the instance
        // stays set, so later calls do not retry.
        if (instance == null) {
            instance = new TemperatureBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(CloudUtils3.decodeBase64Safe(encodedExtraAction));
            filter.addAction(CloudUtils3.decodeBase64Safe(encodedAction));
            try {
                context.getApplicationContext().registerReceiver(instance, filter);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
