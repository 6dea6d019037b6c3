/*
 * Runs background gallery slimming as a JobScheduler job. scheduleJob queues job 1001. onStartJob
 * and onStopJob set the shared mSlimOk flag and post messages to a SlimmingHandler on a private
 * HandlerThread, which calls startSlimming and then finishJob on that thread. startSlimming reads
 * and slims pages of matching rows until a page comes back short or empty, mSlimOk turns false, or
 * sync or slimming is switched off. finishJob reports the job done and drops the gallery-slimming
 * self-protection.
 */
package com.coloros.cloud.agent.gallery.slimming;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.agent.gallery.GallerySlimLimitHelper;
import com.coloros.cloud.agent.gallery.db.GalleryDataSync;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.SelfProtectUtils;

import text.LogHelper;

import java.util.List;

public class GallerySlimmingJobService extends JobService {
    /**
     * Written by setOkToDo from the lifecycle callbacks and read by startSlimming on the handler
     * thread between pages. Setting it to false makes a running job stop before its next page.
     */
    private boolean mSlimOk = false;
    /**
     * Created in onCreate, so the post methods must not be called before then.
     */
    private Handler mHandler = null;

    final void finishJob(JobParameters jobParameters) {
        if (jobParameters != null) {
            LogUtil2.debug("GallerySlimmingJobService", LogHelper.builder("finishedJob, jobId=").append(jobParameters.getJobId()).toString());
            // false tells JobScheduler not to reschedule this run.
            jobFinished(jobParameters, false);
        }
        LogUtil2.debug("GallerySlimmingJobService", "finishedJob, remove protected gallery slimming.");
        SelfProtectUtils.getInstance(this).removeProtect("type_gallery_slimming");
    }

    public void postFinish(JobParameters jobParameters) {
        this.mHandler.removeCallbacksAndMessages(2);
        Message obtainMessage = this.mHandler.obtainMessage();
        obtainMessage.what = 2;
        obtainMessage.obj = jobParameters;
        this.mHandler.sendMessage(obtainMessage);
    }

    public void postStart(JobParameters jobParameters) {
        this.mHandler.removeCallbacksAndMessages(0);
        // The hasMessages check keeps a second start from being queued while a message with what 0
        // is still waiting.
        if (!this.mHandler.hasMessages(0)) {
            Message obtainMessage = this.mHandler.obtainMessage();
            obtainMessage.what = 0;
            obtainMessage.obj = jobParameters;
            this.mHandler.sendMessage(obtainMessage);
        }
    }

    public void postStop(JobParameters jobParameters) {
        this.mHandler.removeCallbacksAndMessages(1);
        Message obtainMessage = this.mHandler.obtainMessage();
        obtainMessage.what = 1;
        obtainMessage.obj = jobParameters;
        this.mHandler.sendMessage(obtainMessage);
    }

    public void onCreate() {
        super.onCreate();
        LogUtil2.debug("GallerySlimmingJobService", "onCreate");
        HandlerThread handlerThread = new HandlerThread("GallerySlimmingHandler");
        handlerThread.start();
        // A dedicated thread keeps slimming off the main thread, and its single looper runs start
        // and finish messages one at a time, in posting order.
        this.mHandler = new SlimmingHandler(this, handlerThread.getLooper());
    }

    public void onDestroy() {
        LogUtil2.debug("GallerySlimmingJobService", "onDestroy");
        super.onDestroy();
        setOkToDo(false);
        if (this.mHandler != null) {
            // quitSafely lets messages already due run before the thread stops. The
            // setOkToDo(false) above makes a loop in progress end after its current page.
            this.mHandler.getLooper().quitSafely();
        }
    }

    public boolean onStartJob(JobParameters jobParameters) {
        LogHelper.appendAndLog(LogHelper.builder("onStartJob, jobId="), jobParameters == null ? null : Integer.valueOf(jobParameters.getJobId()), "GallerySlimmingJobService");
        setOkToDo(true);
        postStart(jobParameters);
        // true keeps the job open after this returns; it ends when finishJob calls jobFinished.
        return true;
    }

    public boolean onStopJob(JobParameters jobParameters) {
        LogHelper.appendAndLog(LogHelper.builder("onStopJob, jobId="), jobParameters == null ? null : Integer.valueOf(jobParameters.getJobId()), "GallerySlimmingJobService");
        setOkToDo(false);
        postStop(jobParameters);
        // false asks JobScheduler not to retry. The running loop sees mSlimOk false before its
        // next page, and with the flag false it posts no finish message for this job.
        return false;
    }

    public static boolean scheduleJob(Context context) {
        LogUtil2.info("GallerySlimmingJobService", "scheduleJob.");
        ComponentName componentName = new ComponentName(context, GallerySlimmingJobService.class);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling id 1001 again replaces a pending job with that id, so repeated calls leave
        // one queued run. That run may start after 50 ms.
        JobInfo build = new JobInfo.Builder(1001, componentName).setMinimumLatency(50).build();
        if (jobScheduler == null) {
            LogUtil2.error("GallerySlimmingJobService", "scheduleJob, js is null.");
            return false;
        } else {
            // The result code of schedule is not checked, so true only means a scheduler was
            // found.
            jobScheduler.schedule(build);
            return true;
        }
    }

    public void startSlimming(JobParameters jobParameters) {
        int size;
        LogUtil2.debug("GallerySlimmingJobService", LogHelper.builder("doStartSlimming, jobId=").append(jobParameters == null ? null : Integer.valueOf(jobParameters.getJobId())).toString());
        long currentTimeMillis = System.currentTimeMillis();
        int i = 0;
        try {
            Context context = AppComponentImpl.getInstance().getContext();
            GalleryDataSync instance = GalleryDataSync.getInstance();
            boolean isLowStorage = SlimmingUtils.isLowStorage(context);
            String buildQuery = SlimmingUtils.buildQuery(isLowStorage);
            int pageSize = GallerySlimLimitHelper.getLimitValues().getAutoPageSize();
            List galleryData;
            do {
                // mSlimOk is consulted only when jobParameters is non-null. A call without job
                // parameters stops only on the switches or when the data runs out.
                if ((jobParameters != null && !this.mSlimOk) || !RuntimeEnvironment.isGallerySyncOpen() || !PrefUtils.isGallerySlimming(context)) {
                    break;
                }
                // Every page is read from offset 0, relying on replaced rows dropping out of the
                // buildQuery filter.
                galleryData = instance.getGalleryData(context, null, null, buildQuery, null, "_original_data COLLATE NOCASE LIMIT 0 , " + pageSize);
                if (galleryData == null || galleryData.size() <= 0) {
                    break;
                }
                int processSlimming = SlimmingUtils.processSlimming(context, galleryData, false, isLowStorage);
                LogUtil2.debug("GallerySlimmingJobService", "doStartSlimming, page size=" + galleryData.size() + ", slim count=" + processSlimming);
                i += processSlimming;
                size = galleryData.size();
            } while (size >= pageSize && galleryData.size() > 0);
        } catch (Exception e) {
            LogUtil2.error("GallerySlimmingJobService", "doStartSlimming, e=" + e);
            e.printStackTrace();
        }
        // After onStopJob the flag is false, so jobFinished is not requested for a job the system
        // has already stopped.
        if (jobParameters != null && this.mSlimOk) {
            postFinish(jobParameters);
        }
        LogUtil2.debug("GallerySlimmingJobService", LogHelper.builderWithInt("doStartSlimming, auto slim, silm count=", i, ", slim cost time=").append(System.currentTimeMillis() - currentTimeMillis).toString());
    }

    private void setOkToDo(boolean ok) {
        LogHelper.logWithBoolean("setOKToDo, isOk=", ok, "GallerySlimmingJobService");
        this.mSlimOk = ok;
    }
}
