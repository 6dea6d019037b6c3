package com.coloros.cloud.activity;

/**
 * Wraps one access$4000 call on the activity so it can be posted as a Runnable.
 */
class SharedMemberLoadRunnable implements Runnable {
    final SharedMemberActivity activity;

    SharedMemberLoadRunnable(SharedMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.reinviteSelectedMember();
    }
}
