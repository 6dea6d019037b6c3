/*
 * Runnable that hands the list it was given to the member activity's batchInviteUsers; the list is
 * held by reference, so changes made before run are seen.
 */
package com.coloros.cloud.activity;

import java.util.List;

class BatchInviteUsersRunnable implements Runnable {
    final SharedMemberActivity activity;
    final List list;

    BatchInviteUsersRunnable(SharedMemberActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    public void run() {
        this.activity.batchInviteUsers(this.list);
    }
}
