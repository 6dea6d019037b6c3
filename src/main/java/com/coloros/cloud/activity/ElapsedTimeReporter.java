/*
 * Reports, as a decimal string, the milliseconds since the settings activity's launchTimeMillis;
 * for example, a launch at 1000 and a run at 3500 report "2500".
 */
package com.coloros.cloud.activity;


import com.coloros.cloud.util.CloudUtils;

class ElapsedTimeReporter implements Runnable {
    final CloudSettingsActivity settingsActivity;

    ElapsedTimeReporter(CloudSettingsActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public void run() {
        String elapsedTime = String.valueOf(System.currentTimeMillis() - settingsActivity.launchTimeMillis);
        CloudUtils.reportHomepageDetailExposure(elapsedTime);
    }
}
