package com.coloros.cloud.activity;

import com.android.ex.chips.RecipientEditTextView;

class RecipientSelectedListener implements RecipientEditTextView.e {
    final AddSharedMembersActivity activity;

    RecipientSelectedListener(AddSharedMembersActivity addSharedMembersActivity) {
        activity = addSharedMembersActivity;
    }

    @Override
    public void a(com.android.ex.chips.F f) {
        // Any selection enables Done. RecipientTextChangeListener disables it again once the
        // editor is empty.
        activity.doneMenuItem.setEnabled(true);
    }
}
