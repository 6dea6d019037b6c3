package com.coloros.cloud.activity;

/**
 * Wraps one reinviteSelectedMember call on the activity so it can be posted as a Runnable.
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
