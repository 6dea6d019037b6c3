/*
 * Runs on the service's HandlerThread and routes its messages. what 0 calls startSlimming and what
 * 2 calls finishJob, each with the JobParameters carried in obj. what 1 from postStop reaches no
 * branch; stopping works through the service's mSlimOk flag.
 */
package com.coloros.cloud.agent.gallery.slimming;

import android.app.job.JobParameters;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SlimmingHandler extends Handler {
    final GallerySlimmingJobService service;

    SlimmingHandler(GallerySlimmingJobService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    public void handleMessage(Message message) {
        int i = message.what;
        if (i != 0) {
            if (i == 2) {
                this.service.finishJob((JobParameters) message.obj);
            }
        } else {
            this.service.startSlimming((JobParameters) message.obj);
        }
    }
}
