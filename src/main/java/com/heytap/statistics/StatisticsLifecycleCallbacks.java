/*
 * Application-wide activity callbacks for statistics. Resume and pause are forwarded to
 * StatisticsEntry session methods. A started-minus-stopped counter detects when the app goes to
 * the background and then starts statistics upload through StatisticsEntry.startStatistics. A
 * single lazily created instance is shared through a holder class.
 */
package com.heytap.statistics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.heytap.statistics.util.Logger;

class StatisticsLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities started but not yet stopped; reaching 0 in onActivityStopped means none
     * remains started.
     */
    private int activityCount;

    private static class Holder {
        /**
         * Created on the first getInstance call, when the JVM initializes Holder.
         */
        private static final StatisticsLifecycleCallbacks INSTANCE = new StatisticsLifecycleCallbacks();
    }

    public static StatisticsLifecycleCallbacks getInstance() {
        return Holder.INSTANCE;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
        StatisticsEntry.pauseSession(activity);
    }

    public void onActivityResumed(Activity activity) {
        StatisticsEntry.resumeSession(activity);
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityStarted(Activity activity) {
        this.activityCount++;
    }

    public void onActivityStopped(Activity activity) {
        boolean isBackground;
        this.activityCount--;
        if (this.activityCount != 0) {
            isBackground = false;
        } else {
            isBackground = true;
        }

        if (isBackground) {
            Logger.info("LifeCallBack", "In background: startUpload data");
            StatisticsEntry.startStatistics(activity);
        }
    }
}
