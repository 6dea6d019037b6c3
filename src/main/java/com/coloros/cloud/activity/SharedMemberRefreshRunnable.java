package com.coloros.cloud.activity;

/**
 * Wraps one deleteSelectedMember call on the activity so it can be posted as a Runnable.
 */
class SharedMemberRefreshRunnable implements Runnable {
    final SharedMemberActivity activity;

    SharedMemberRefreshRunnable(SharedMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.deleteSelectedMember();
    }
}
