package com.coloros.cloud.activity;

import android.text.TextUtils;

import com.android.ex.chips.RecipientEditTextView;

class RecipientTextChangeListener implements RecipientEditTextView.f {
    final AddSharedMembersActivity activity;

    RecipientTextChangeListener(AddSharedMembersActivity addSharedMembersActivity) {
        activity = addSharedMembersActivity;
    }

    @Override
    public void a(com.android.ex.chips.F f) {
        // Only disables Done when the editor is empty. Non-empty text leaves the state unchanged,
        // and re-enabling is left to RecipientSelectedListener.
        if (TextUtils.isEmpty(activity.recipientEditor.getText())) {
            activity.doneMenuItem.setEnabled(false);
        }
    }
}
