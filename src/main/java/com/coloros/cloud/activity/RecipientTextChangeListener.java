/*
 * Disables the done menu item after a chip deletion only when the recipient editor has no text
 * left. Deleting one chip of several leaves text behind, so the item stays enabled.
 */
package com.coloros.cloud.activity;

import android.text.TextUtils;

import com.android.ex.chips.RecipientEditTextView;

class RecipientTextChangeListener implements RecipientEditTextView.RecipientChipDeletedListener {
    final AddSharedMembersActivity activity;

    RecipientTextChangeListener(AddSharedMembersActivity addSharedMembersActivity) {
        activity = addSharedMembersActivity;
    }

    @Override
    public void onRecipientChipDeleted(com.android.ex.chips.RecipientEntry entry) {
        // True for both null and zero-length text.
        if (TextUtils.isEmpty(activity.recipientEditor.getText())) {
            activity.doneMenuItem.setEnabled(false);
        }
    }
}
