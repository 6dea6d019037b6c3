/*
 * Runnable that installs the UI theme on the application, runs its manager initialisation, then
 * prepares the image loader; a failure in that last step is printed and swallowed.
 */
package com.coloros.cloud;

class AppInitTask implements Runnable {
    final CloudApplication application;

    AppInitTask(CloudApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        com.heytap.nearx.uikit.AppThemeManager.install(application);

        application.initManagers();
        try {
            com.android.ex.chips.util.CloudUtils.getGlideManager(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
