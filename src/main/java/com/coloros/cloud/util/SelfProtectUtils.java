/*
 * Process-wide singleton that counts protection requests by type string. startProtect adds a type;
 * when protection is off, or has run 3000000 ms, it reports an event with the value 3600000 ms and
 * marks protection on. removeProtect drops a type; when the last one leaves, it reports the end,
 * clears the state and stops traffic. Both work under one static lock, so the type list, flag and
 * start time change together. isProtecting reads the volatile flag without the lock.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.coloros.cloud.CloudApplication;

import java.util.ArrayList;

public class SelfProtectUtils {

    private static final String TAG = "SelfProtectUtils";
    /**
     * Guards typeList, hasStartProtect and protectStartTime for all callers.
     */
    private static  Object lock = new Object();
    private static volatile SelfProtectUtils instance = null;
    private Context context;
    private volatile boolean hasStartProtect;
    private long protectStartTime;
    private ArrayList<String> typeList;

    private SelfProtectUtils(Context context) {
        this.context = context;

        // When AppConfig.isSelfProtectSupported is false, typeList stays null and both startProtect and
        // removeProtect do nothing.
        if (AppConfig.isSelfProtectSupported) {
            typeList = new ArrayList<String>();
        }
    }

    public static SelfProtectUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (SelfProtectUtils.class) {
                if (instance == null) {
                    // Stores the application context, so no activity is retained; later calls
                    // ignore their context argument.
                    instance = new SelfProtectUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 启动防杀
     */
    public void startProtect(@NonNull String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        synchronized (lock) {
            if (typeList == null) {
                return;
            }
            // Each type is kept once, so one removeProtect per type ends its share no matter how
            // often it was started.
            if (!typeList.contains(type)) {
                typeList.add(type);
            }

            if (LogUtil2.loggable) {
                LogUtil2.debug(TAG, "startProtect type = " + type + ", mTypeList.size() = " + typeList.size()
                        + ", " + "mHasStartProtect = " + hasStartProtect);
            }
            // If protection is already on and has run under 3000000 ms (50 minutes), only traffic
            // is restarted, with no new report. At or after that mark the report is renewed below.
            if (hasStartProtect && !checkCanUpdateProtectTime()) {
                DeepSleepUtils.getInstance().startTraffic(context);
                return;
            }
            try {
                // The value passed is 1000 * 60 * 60 = 3600000 ms. If the report throws, the flag
                // and start time stay as they were, yet traffic is still started.
                ReportManager.getInstance(context).reportEventWithValue(context.getPackageName(), 1000 * 60 * 60L);
                hasStartProtect = true;
                protectStartTime = SystemClock.elapsedRealtime();
                LogUtil2.info(TAG, "startProtect addStageProtectInfo ------");
            } catch (Exception e) {
                LogUtil2.error(TAG, "startProtect, really addStageProtectInfo , error = " + e);
            }
            DeepSleepUtils.getInstance().startTraffic(context);
        }
    }

    // The protection is renewed only once it has lasted 3000000 ms or more.
    private boolean checkCanUpdateProtectTime() {
        long hasProtectDuration = SystemClock.elapsedRealtime() - protectStartTime;
        if (hasProtectDuration >= 3000000L) {
            LogUtil2.info(TAG, "checkCanUpdateProtectTime, hasProtectDuration is " + hasProtectDuration
                    + ", it is more than 3000000");
            return true;
        }
        return false;
    }

    /**
     * 移除防杀
     */
    public void removeProtect(@NonNull String type) {
        Context context = CloudApplication.appContext;
        synchronized (lock) {
            if (typeList == null) {
                return;
            }
            // Removing a type that is absent leaves the list unchanged. Protection ends only when
            // the list becomes empty while it is active.
            typeList.remove(type);
            if (LogUtil2.loggable) {
                LogUtil2.debug(TAG, "removeProtect type = " + type + ", mTypeList.size() = " + typeList.size()
                        + ", " + "mHasStartProtect = " + hasStartProtect);
            }
            if (hasStartProtect && (typeList.size() == 0)) {
                ReportManager.getInstance(this.context).reportEvent(this.context.getPackageName());
                hasStartProtect = false;
                protectStartTime = 0L;
                LogUtil2.info(TAG, "removeProtect, really removeStageProtectInfo");
                DeepSleepUtils.getInstance().stopTraffic(this.context);
            }
        }
    }

    public boolean isProtecting() {
        return hasStartProtect;
    }

}
