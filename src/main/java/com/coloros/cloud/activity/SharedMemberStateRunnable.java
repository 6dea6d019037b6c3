package com.coloros.cloud.activity;

/**
 * Wraps one access$4100 call on the activity so it can be posted as a Runnable.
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
