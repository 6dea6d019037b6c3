/*
 * Runnable for background startup: it initialises statistics, then sets up file logging and
 * reports whether app data was cleared.
 */
package com.coloros.cloud;

import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;

class InitInThreadTask implements Runnable {
    final CloudApplication application;

    InitInThreadTask(CloudApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        application.initStatistics(application);
        setLogToFile();
    }

    private void setLogToFile() {
        LogUtil2.init(CloudApplication.appContext);
        // File logging is switched off once the license has been shown; otherwise the setting left
        // by LogUtil2.init stands.
        if (PersistPrefUtils.isLicenseShown(CloudApplication.appContext)) {
            LogUtil2.setLogToFile(false);
        }
        // clear data or first start cloud, report it
        boolean cleared = PersistPrefUtils.isClearDataEnabled(CloudApplication.appContext);
        // The clear flag is read once and reported whatever its value, then reset, so a true
        // report happens only once per clear. The warning below uses the saved value because the
        // preference is already false by then.
        CloudUtils.reportDataCleared(CloudApplication.appContext, cleared,
                "CloudBaseApplication_initInThread");
        // clear flag after report
        PersistPrefUtils.setClearDataEnabled(CloudApplication.appContext, false);
        if (cleared) {
            LogUtil2.warning("CloudApplication", "clearData or first start app");
        }
    }
}
