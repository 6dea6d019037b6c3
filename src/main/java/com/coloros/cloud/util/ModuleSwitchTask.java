/*
 * Runnable that reports a module's switch change with the application context and a fixed source
 * label. Any positive state counts as on, so 1 is on while 0 or -1 is off.
 */
package com.coloros.cloud.util;

import com.coloros.cloud.CloudApplication;

final class ModuleSwitchTask implements Runnable {
    final String moduleName;
    final int switchState;

    ModuleSwitchTask(String moduleName, int switchState) {
        this.moduleName = moduleName;
        this.switchState = switchState;
    }

    public void run() {
        CloudUtils.reportSwitchChange(CloudApplication.appContext, this.moduleName, "SettingsUtils_setModuleSwitchStateWithInt", this.switchState > 0);
    }
}
