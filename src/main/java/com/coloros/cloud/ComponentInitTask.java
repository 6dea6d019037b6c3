/*
 * Runnable that fills Main's syncManager, deviceManager and fileSyncManager fields from its
 * component; several other tasks null-check these fields before use.
 */
package com.coloros.cloud;

class ComponentInitTask implements Runnable
{

    final Main main;

    ComponentInitTask(Main main)
    {
        this.main = main;
    }

    @Override
    public void run() {
        // main.component must be an AppComponentImpl, or the cast throws ClassCastException.
        main.syncManager = ((AppComponentImpl) main.component).getSyncManager();
        main.deviceManager = ((AppComponentImpl) main.component).getDeviceManager();
        main.fileSyncManager = ((AppComponentImpl) main.component).getFileSyncManager();
    }
}
