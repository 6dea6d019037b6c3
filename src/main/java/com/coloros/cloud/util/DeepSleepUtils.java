/*
 * Tells a target package, through a permission-protected broadcast, when this app's upload or
 * download traffic starts and stops, so deep sleep is held off in between. Both methods send the
 * same action tagged with this package name and job CLOUD_SYNC_DATA. They differ only in the req
 * extra, start or stop, so calls are meant to come in start/stop pairs.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 深度睡眠的功能
 */
public class DeepSleepUtils {

    /**
     * Lazily created singleton. volatile plus the second null check inside the lock keeps two
     * threads from each building an instance, and keeps a thread from seeing a half-built one.
     */
    private static volatile DeepSleepUtils instance;

    public static DeepSleepUtils getInstance() {
        if (instance == null) {
            synchronized (DeepSleepUtils.class) {
                if (instance == null) {
                    instance = new DeepSleepUtils();
                }
            }
        }
        return instance;

    }

    /**
     * 通知深度睡眠，上传下载操作结束，可以进行深度睡眠了
     */
    public void stopTraffic(Context context) {
        Log.i("DeepSleepUtils", "stop2UseTraffic");
        if (context == null) {
            Log.e("DeepSleepUtils", "context is null");
            return;
        }

        final String DEEP_SLEEP_ESPECIAL_TRAFFIC_REQ = "oppo.intent.action.DEEP_SLEEP_ESPECIAL_TRAFFIC_REQ";
        final String DEEP_SLEEP_PARAM_REQ_TYPE_STOP = "stop";

        Intent intent = new Intent(DEEP_SLEEP_ESPECIAL_TRAFFIC_REQ);
        intent.setPackage("com.coloros.oppoguardelf");
        intent.putExtra("req", DEEP_SLEEP_PARAM_REQ_TYPE_STOP);
        intent.putExtra("pkg", context.getPackageName());
        intent.putExtra("job", "CLOUD_SYNC_DATA");
        // The permission argument limits delivery to receivers holding OPPO_COMPONENT_SAFE, and
        // setPackage limits it further to the one target package.
        context.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");

        Log.i("DeepSleepUtils", "start2UseTraffic sendBroadcast " + "DEEP_SLEEP_PARAM_REQ_TYPE_STOP");
    }

    /**
     * 通知深度睡眠，进行了耗时的上传下载操作，不能进行深度睡眠了
     */
    public void startTraffic(Context context) {
        Log.i("DeepSleepUtils", "start2UseTraffic");
        if (context == null) {
            Log.e("DeepSleepUtils", "context is null");
            return;
        }

        final String DEEP_SLEEP_ESPECIAL_TRAFFIC_REQ = "oppo.intent.action.DEEP_SLEEP_ESPECIAL_TRAFFIC_REQ";
        final String DEEP_SLEEP_PARAM_REQ_TYPE_START = "start";

        Intent intent = new Intent(DEEP_SLEEP_ESPECIAL_TRAFFIC_REQ);
        intent.setPackage("com.coloros.oppoguardelf");
        intent.putExtra("req", DEEP_SLEEP_PARAM_REQ_TYPE_START);
        intent.putExtra("pkg", context.getPackageName());
        intent.putExtra("job", "CLOUD_SYNC_DATA");
        context.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");

        Log.i("DeepSleepUtils", "start2UseTraffic sendBroadcast " + "DEEP_SLEEP_PARAM_REQ_TYPE_START");
    }
}
