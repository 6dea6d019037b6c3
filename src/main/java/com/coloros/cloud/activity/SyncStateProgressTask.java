package com.coloros.cloud.activity;

class SyncStateProgressTask implements Runnable {
    final SyncStatePreferenceActivity.SyncStateInfoListener listener;
    final String module;
    final int state;
    final boolean success;

    SyncStateProgressTask(SyncStatePreferenceActivity.SyncStateInfoListener syncStateInfoListener, String str, int i, boolean z) {
        listener = syncStateInfoListener;
        module = str;
        state = i;
        success = z;
    }

    @Override
    public void run() {
        // Skipped once isNotDestroyed is false. Module, state and success reach
        // onModuleEndNotice unchanged.
        if (listener.activity.isNotDestroyed()) {
            listener.activity.onModuleEndNotice(module, state, success);
        }
    }
}
