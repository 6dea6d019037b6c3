/*
 * Pushes the activity's current package to the space preference as its family-share package,
 * reading currentPackage when this runs rather than when it is created.
 */
package com.coloros.cloud.activity;

class CloudSettingsUpdateRunnable implements Runnable {
    final CloudSettingsActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        this.activity.spacePreference.setFamilySharePackage(this.activity.currentPackage);
    }

    CloudSettingsUpdateRunnable(CloudSettingsActivity cloudSettingsActivity) {
        this.activity = cloudSettingsActivity;
    }
}
