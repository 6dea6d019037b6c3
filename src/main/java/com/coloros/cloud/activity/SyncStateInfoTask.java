package com.coloros.cloud.activity;

class SyncStateInfoTask implements Runnable {
    final SyncStatePreferenceActivity.SyncStateInfoListener listener;
    final String module;
    final int state;

    SyncStateInfoTask(SyncStatePreferenceActivity.SyncStateInfoListener syncStateInfoListener, String module, int state) {
        listener = syncStateInfoListener;
        this.module = module;
        this.state = state;
    }

    @Override
    public void run() {
        // Drops the progress update once isNotDestroyed is false. Module and state pass through
        // unchanged.
        if (listener.activity.isNotDestroyed()) {
            listener.activity.onModuleProgress(module, state);
        }
    }
}
