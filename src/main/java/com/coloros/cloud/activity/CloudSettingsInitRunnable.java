package com.coloros.cloud.activity;


import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.util.CloudUtils;

/**
 * Reports the homepage detail with the raw enter id.
 */
class CloudSettingsInitRunnable implements Runnable {

    /**
     * The activity is not stored; reporting needs only global runtime state.
     */
    CloudSettingsInitRunnable(CloudSettingsActivity activity) {

    }

    @Override
    public void run() {
        // The raw enter id is read when the task runs, not when it is posted.
        CloudUtils.reportHomepageDetail(RuntimeEnvironment.getRawEnterId());
    }
}
