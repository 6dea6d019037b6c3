/*
 * Suggestion-list click handler that adds the attendee at the clicked position to the recipient
 * editor, then clears the editor's composing text.
 */
package com.coloros.cloud.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.share.attendees.Attendee;

class MemberItemClickListener implements AdapterView.OnItemClickListener {
    final AddSharedMembersActivity activity;

    MemberItemClickListener(AddSharedMembersActivity addSharedMembersActivity) {
        this.activity = addSharedMembersActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long row) {
        // When selectedAttendees is empty the click is ignored. Otherwise the position indexes
        // that list directly, so the list must be in the same order as the rows the adapter shows.
        if (!CloudUtils.isEmpty(activity.selectedAttendees)) {
            Attendee att = (Attendee) this.activity.selectedAttendees.get(position);
            this.activity.appendAttendee(att);
            activity.recipientEditor.clearComposingText();
        }
    }
}
