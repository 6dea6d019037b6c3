package com.coloros.cloud.activity;

/**
 * Wraps one cancelSelectedInvitation call on the activity so it can be posted as a Runnable.
 */
class SharedMemberStateRunnable implements Runnable {
    final SharedMemberActivity activity;

    SharedMemberStateRunnable(SharedMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cancelSelectedInvitation();
    }
}
