/*
 * Long-press handler for the shared member list. A member's status string is mapped to a type
 * code, and the code selects one of four dialogs. The long press is consumed on every path,
 * including when the activity is busy.
 */
package com.coloros.cloud.activity;

import android.view.View;
import android.widget.AdapterView;

import com.coloros.cloud.sharedalbum.member.MemberItem;

class SharedMemberLongClickListener implements AdapterView.OnItemLongClickListener {
    final SharedMemberActivity activity;

    SharedMemberLongClickListener(SharedMemberActivity activity) {
        this.activity = activity;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // When the activity is busy, the press is consumed with no dialog and the selection left
        // unchanged.
        boolean allowed = this.activity.checkNotBusy();
        if(!allowed) {
            return true;
        } else {
            // Stored before any dialog opens so the dialog's action can find the pressed member.
            this.activity.selectedPosition = position;
            String status = ((MemberItem)this.activity.members.get(position)).getStatus();
            // An unrecognised status keeps -1, so no dialog opens but the press is still consumed.
            byte type = -1;
            switch(status) {
                case "joined":
                    type = 0;
                    break;
                case "refuse":
                    type = 2;
                    break;
                case "invalid account":
                    type = 4;
                    break;
                case "invited":
                    type = 1;
                    break;
                case "invited failure":
                    type = 3;
                    break;
            }

            // For example, refuse maps to 2 and invited failure to 3, and both open the delete
            // dialog.
            switch(type) {
                case 0:
                    this.activity.showTransferOwnerDialog();
                    break;
                case 1:
                    this.activity.showQuitAlbumDialog();
                    break;
                case 2:
                case 3:
                    this.activity.showDeleteAlbumDialog();
                    break;
                case 4:
                    this.activity.showRemoveMemberDialog();
            }

            return true;
        }
    }
}
