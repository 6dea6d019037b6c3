/*
 * Schedules, runs and cancels a single JobScheduler job, id 1007, that triggers the app's
 * automatic sync. scheduleRandomSync and scheduleSyncDelayed both use that id, so scheduling
 * through either replaces a pending job from the other, and cancelSync removes whichever is
 * pending. When the job fires, onStartJob posts a SyncTaskRunnable to a background thread and
 * reports the job as finished immediately.
 */
package com.coloros.cloud.policy;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;

import java.util.Random;

public class CloudAutoSyncJobService extends JobService {
    private static final String TAG = "CloudAutoSyncJobService";
    private static final int JOB_ID = 1007;

    public CloudAutoSyncJobService() {
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        LogUtil2.info(TAG, "onStartJob.");
        ThreadUtils.runInBackground(new SyncTaskRunnable(this));
        // Returning false tells JobScheduler no work is still running, so the system does not wait
        // for or track the background sync started above.
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        // Returning false asks the system not to reschedule the job when it is stopped early.
        return false;
    }

    /**
     * 增加定时任务
     *
     * @param context 上下文
     */
    public static void scheduleRandomSync(Context context) {
        LogUtil2.info(TAG, "addSchedulerJobInfo.");
        if (context == null) {
            LogUtil2.info(TAG, "addSchedulerJobInfo failed. context == null.");
            return;
        }
        ComponentName componentName = new ComponentName(context, CloudAutoSyncJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .setMinimumLatency((long) (new Random().nextDouble() * 2 * 60 * 60 * 1000))
                .setRequiresCharging(true);

        JobScheduler jobScheduler = (JobScheduler) (context.getSystemService(JOB_SCHEDULER_SERVICE));
        // On the main thread, building and scheduling are moved to a background thread via
        // JobScheduleRunnable; on any other thread the job is scheduled inline.
        if (ThreadUtils.isMainThread()) {
            ThreadUtils.runInBackground(new JobScheduleRunnable(builder, jobScheduler));
        } else {
            jobScheduler.schedule(builder.build());
        }
    }

    public static void scheduleSyncDelayed(Context context, long delayMills) {
        LogUtil2.info(TAG, "addSchedulerJobInfo.");
        if (context == null) {
            LogUtil2.info(TAG, "addSchedulerJobInfo failed. context == null.");
            return;
        }
        ComponentName componentName = new ComponentName(context, CloudAutoSyncJobService.class);
        // Only a minimum latency in milliseconds is set, with no network or charging constraint,
        // and scheduling always happens on the calling thread.
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName)
                .setMinimumLatency(delayMills);
        JobScheduler jobScheduler = (JobScheduler) (context.getSystemService(Context.JOB_SCHEDULER_SERVICE));
        jobScheduler.schedule(builder.build());
    }

    /**
     * 移除定时任务
     *
     * @param context 上下文
     */
    public static void cancelSync(Context context) {
        LogUtil2.info(TAG, "cancel.");
        if (context == null) {
            LogUtil2.info(TAG, "addSchedulerJobInfo failed. context == null.");
            return;
        }
        JobScheduler jobScheduler = (JobScheduler) (context.getSystemService(Context.JOB_SCHEDULER_SERVICE));
        // Because both schedule methods share JOB_ID, this removes the pending job whichever
        // method created it.
        jobScheduler.cancel(JOB_ID);
    }
}
