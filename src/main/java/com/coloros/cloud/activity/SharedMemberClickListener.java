/*
 * Handles a tap on a history attendee by erasing the partial text typed in the recipient editor,
 * appending that attendee and scrolling the editor to its bottom. The position indexes
 * historyAttendees directly, and an empty list makes the tap do nothing.
 */
package com.coloros.cloud.activity;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.share.attendees.Attendee;

class SharedMemberClickListener implements AdapterView.OnItemClickListener {
    final AddSharedMembersActivity activity;

    SharedMemberClickListener(AddSharedMembersActivity addSharedMembersActivity) {
        activity = addSharedMembersActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!CloudUtils.isEmpty(activity.historyAttendees)) {
            Attendee attendee = activity.historyAttendees.get(position);
            Editable text = activity.recipientEditor.getText();
            int start = 0;
            String enteredText = text.toString();
            int length = enteredText.length();
            // Replace only the text typed after the last separator
            if (length > 0 && enteredText.contains(",")) {
                String[] split = enteredText.split(",", -1);
                if (split.length > 0) {
                    start = length - split[split.length - 1].length();
                }
            }
            text.replace(start, length, "");
            activity.appendAttendee(attendee);
            activity.recipientEditor.scrollBottomIntoView();
        }
    }
}
