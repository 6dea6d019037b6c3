/*
 * Enables the done menu item as soon as a recipient chip is added; RecipientTextChangeListener
 * disables it again once the editor text is empty.
 */
package com.coloros.cloud.activity;

import com.android.ex.chips.RecipientEditTextView;

class RecipientSelectedListener implements RecipientEditTextView.RecipientChipAddedListener {
    final AddSharedMembersActivity activity;

    RecipientSelectedListener(AddSharedMembersActivity addSharedMembersActivity) {
        activity = addSharedMembersActivity;
    }

    @Override
    public void onRecipientChipAdded(com.android.ex.chips.RecipientEntry entry) {
        activity.doneMenuItem.setEnabled(true);
    }
}
