/*
 * Runnable whose only job is to call rebind() on the banner preference it was built with.
 */
package com.coloros.cloud.preference;

class CloudBannerNotifyTask implements Runnable {
    final CloudBannerPreference preference;

    CloudBannerNotifyTask(CloudBannerPreference preference) {
        this.preference = preference;
    }

    @Override
    public void run() {
        preference.rebind();
    }
}
