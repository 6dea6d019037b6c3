/*
 * Builds the given JobInfo and schedules it when run, so CloudAutoSyncJobService can move
 * scheduling off the main thread.
 */
package com.coloros.cloud.policy;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

final class JobScheduleRunnable implements Runnable {
    final JobInfo.Builder builder;
    final JobScheduler scheduler;

    JobScheduleRunnable(JobInfo.Builder jobBuilder, JobScheduler jobScheduler) {
        builder = jobBuilder;
        scheduler = jobScheduler;
    }

    @Override
    public void run() {
        JobInfo jobInfo = builder.build();
        scheduler.schedule(jobInfo);
    }
}
