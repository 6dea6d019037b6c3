/*
 * Handles group clicks on the expandable list: a client listener gets the first chance, and
 * otherwise the click plays a click sound and toggles the group open or closed.
 */
package com.heytap.nearx.uikit.widget;

import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ExpandableListView;

class ExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final NearExpandableListView listView;

    ExpandableGroupClickListener(final NearExpandableListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // If the client listener returns true, it has consumed the click and no toggle happens
        // here.
        if (listView.groupClickListener != null) {
            if (listView.groupClickListener.onGroupClick(parent, v, groupPosition, id)) {
                return true;
            }
        }
        // Leave a click on the last visible group to the default handling while the list can still scroll up
        final long flatPos = listView.getExpandableListPosition(listView.getLastVisiblePosition());
        // The last visible flat position is turned into its group index so it can be compared with
        // the clicked group.
        final int packedPos = ExpandableListView.getPackedPositionGroup(flatPos);
        if (packedPos == groupPosition && listView.canScrollList(-1)) {
            return false;
        }
        listView.playSoundEffect(SoundEffectConstants.CLICK);
        if (parent.isGroupExpanded(groupPosition)) {
            listView.collapseGroup(groupPosition);
        } else {
            listView.expandGroup(groupPosition);
        }
        // True tells ExpandableListView the click is handled, so its default expand or collapse
        // does not run a second time.
        return true;
    }
}
