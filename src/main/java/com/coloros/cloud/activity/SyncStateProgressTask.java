/*
 * Runnable that carries a module, a state and a success flag to the activity's onModuleEndNotice,
 * reaching the activity through the listener's activity field.
 */
package com.coloros.cloud.activity;

class SyncStateProgressTask implements Runnable {
    /**
     * Used only to reach its activity; no method of the listener itself is called.
     */
    final SyncStatePreferenceActivity.SyncStateInfoListener listener;
    final String module;
    final int state;
    final boolean success;

    SyncStateProgressTask(SyncStatePreferenceActivity.SyncStateInfoListener syncStateInfoListener, String module, int state, boolean success) {
        listener = syncStateInfoListener;
        this.module = module;
        this.state = state;
        this.success = success;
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
