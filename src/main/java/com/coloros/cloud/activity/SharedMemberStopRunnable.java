/*
 * Runnable that makes the shared member activity reload its group members each time it runs.
 */
package com.coloros.cloud.activity;

class SharedMemberStopRunnable implements Runnable {
    final SharedMemberActivity activity;

    SharedMemberStopRunnable(SharedMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadGroupMembers();
    }
}
