/*
 * Main-thread step that labels the note jump preference with the open string when NoteSettingTask
 * found the mode on, and with the close string otherwise.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.R;

class NoteSyncStatusTextTask implements Runnable {
    final NoteSettingTask owner;
    final boolean enabled;

    NoteSyncStatusTextTask(NoteSettingTask owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (enabled) {
            owner.activity.noteJumpPreference.setStatusText(owner.activity.getString(R.string.open));
        } else {
            owner.activity.noteJumpPreference.setStatusText(owner.activity.getString(R.string.close));
        }
    }
}
