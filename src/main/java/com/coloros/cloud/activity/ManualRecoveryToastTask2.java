package com.coloros.cloud.activity;

/**
 * Shows one of two messages on noteJumpPreference, chosen by the note auto-sync state that
 * NoteSettingTask read.
 */
class ManualRecoveryToastTask2 implements Runnable {
    final NoteSettingTask owner;
    final boolean success;

    ManualRecoveryToastTask2(NoteSettingTask activity, boolean state) {
        this.owner = activity;
        this.success = state;
    }

    @Override
    public void run() {
        if (success) {
            owner.activity.noteJumpPreference.setStatusText(owner.activity.getString(2131755722));
        } else {
            owner.activity.noteJumpPreference.setStatusText(owner.activity.getString(2131755321));
        }
    }
}
