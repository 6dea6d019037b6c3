/*
 * Deferred call that passes a stored key and type to the Main instance's sync manager to start a
 * backup.
 */
package com.coloros.cloud;

class BackupRequestTask implements Runnable {
    final Main main;
    final String key;
    final int    type;

    BackupRequestTask(Main main, String key, int type)
    {
        this.main = main;
        this.key  = key;
        this.type = type;
    }

    @Override
    public void run() {
        // Skips silently while syncManager is still null, which it is until ComponentInitTask has
        // run.
        if (main.syncManager != null) {
            main.syncManager.triggerBackup(key, type);
        }
    }
}
