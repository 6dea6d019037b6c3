/*
 * Deferred call that relays a name, type and value to the file sync manager's notifyCallback.
 */
package com.coloros.cloud;

class CallbackNotifyTask implements Runnable {
    final Main main;
    final String name;
    final int type;
    final int value;

    CallbackNotifyTask(Main main, String name, int type, int value)
    {
        this.main = main;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    @Override
    public void run()
    {
        // A null fileSyncManager, as before component initialisation, drops the notification
        // without any retry.
        if (main.fileSyncManager != null) {
            main.fileSyncManager.notifyCallback(name, type, value);
        }
    }
}
