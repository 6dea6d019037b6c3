package com.coloros.cloud.file;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.SparseArray;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.util.LogUtil2;

/**
 * Runs file sync for JobScheduler. Once a sync starts, onStartJob returns true, so the job counts
 * as running until onStopJob is called.
 */
public class SyncFilesJobService extends JobService {
    private static int nextJobKey;
    private final SparseArray<JobParameters> pendingJobs = new SparseArray<>();
    private CloudSyncFilesManager syncManager;

    public void onCreate() {
        super.onCreate();
        LogUtil2.debug("SyncFilesJobService", "----------Service created");
        AppComponentImpl appComponent = AppComponentImpl.getInstance();
        appComponent.getContext();
        this.syncManager = appComponent.getFileSyncManager();
    }

    public void onDestroy() {
        super.onDestroy();
        LogUtil2.debug("SyncFilesJobService", "--------Service destroyed");
    }

    public boolean onStartJob(JobParameters jobParameters) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("--------on start job: ");
        stringBuilder.append(jobParameters.getJobId());
        LogUtil2.warning("SyncFilesJobService", stringBuilder.toString());
        this.pendingJobs.put(nextJobKey, jobParameters);
        // The manager can still be null after onCreate, so it is looked up again here. If it is
        // still null, no sync starts and the job is reported as finished.
        if (this.syncManager == null) {
            this.syncManager = AppComponentImpl.getInstance().getFileSyncManager();
        }
        CloudSyncFilesManager cloudSyncFilesManager = this.syncManager;
        if (cloudSyncFilesManager != null) {
            // The job flag is set before prepareSync and startSync run.
            cloudSyncFilesManager.setHasJob(true);
            this.syncManager.prepareSync();
            this.syncManager.startSync();
        } else {
            return false;
        }
        return true;
    }

    public boolean onStopJob(JobParameters jobParameters) {
        if (this.syncManager == null) {
            this.syncManager = AppComponentImpl.getInstance().getFileSyncManager();
        }
        CloudSyncFilesManager cloudSyncFilesManager = this.syncManager;
        if (cloudSyncFilesManager != null) {
            cloudSyncFilesManager.setHasJob(false);
            this.syncManager.setSyncStopped(true);
            this.syncManager.stopSync();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("----------on stop job: ");
        stringBuilder.append(jobParameters.getJobId());
        LogUtil2.debug("SyncFilesJobService", stringBuilder.toString());
        // Returning false tells JobScheduler not to reschedule this job after it is stopped.
        return false;
    }
}
