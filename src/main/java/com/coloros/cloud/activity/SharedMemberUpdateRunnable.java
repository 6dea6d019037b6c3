package com.coloros.cloud.activity;

/**
 * Wraps one transferOwnerToSelectedMember call on the activity so it can be posted as a Runnable.
 */
class SharedMemberUpdateRunnable implements Runnable {
    final SharedMemberActivity activity;

    SharedMemberUpdateRunnable(SharedMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.transferOwnerToSelectedMember();
    }
}
