/*
 * Counts activity lifecycle transitions for the whole process in static counters, so isAppVisible
 * can report whether any activity is currently started. Once this object is registered for
 * lifecycle callbacks, each started, stopped, resumed or paused callback bumps its own counter and
 * logs it. Visibility comes only from comparing the started total against the stopped total.
 */
package com.coloros.cloud;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.coloros.cloud.util.LogUtil2;

import text.LogHelper;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * These are running totals since the process started and are never reset or decremented, so
     * only the difference between starts and stops has meaning.
     */
    private static int sStarted = 0;
    private static int sStopped = 0;
    private static int sResumed = 0;
    private static int sPaused = 0;

    /**
     * The app counts as visible while more starts than stops have been recorded. For example,
     * three starts and two stops leave one activity started, so the result is true; equal totals
     * give false. The same comparison is evaluated twice, once for the log and once for the return
     * value.
     */
    public static boolean isAppVisible() {
        LogHelper.logState(LogHelper.startMessage("application is visible: "), sStarted > sStopped, "CloudLifecycleHandler");
        return sStarted > sStopped;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtil2.debug("CloudLifecycleHandler", LogHelper.startMessage("onActivityCreated() cur activity = ").append(activity.getClass()).toString());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        sPaused++;
        LogUtil2.debug("CloudLifecycleHandler", LogHelper.startMessage("onActivityPaused () sPaused = ").append(sPaused).append(", cur activity = ").append(activity.getClass()).toString());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sResumed++;
        LogUtil2.debug("CloudLifecycleHandler", LogHelper.startMessage("onActivityResumed() sResumed = ").append(sResumed).append(", cur activity = ").append(activity.getClass()).toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStarted++;
        LogUtil2.debug("CloudLifecycleHandler", LogHelper.startMessage("onActivityStarted() sStarted = ").append(sStarted).append(", cur activity = ").append(activity.getClass()).toString());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sStopped++;
        LogUtil2.debug("CloudLifecycleHandler", LogHelper.startMessage("onActivityStopped () sStopped = ").append(sStopped).append(", cur activity = ").append(activity.getClass()).toString());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
