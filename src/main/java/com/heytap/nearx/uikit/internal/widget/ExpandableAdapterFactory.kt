/*
 * Declares a factory contract that wraps a plain ExpandableListAdapter for a
 * NearExpandableListView. The returned adapter also answers whether a group may expand or be
 * selected, and it is told when a group toggles.
 */
package com.heytap.nearx.uikit.internal.widget

import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListAdapter

import com.heytap.nearx.uikit.widget.NearExpandableListView

/**
 * ExpandableListAdapter 实现接口
 */
interface ExpandableAdapterFactory {

    abstract class CheckableExpandableAdapter : BaseExpandableListAdapter() {

        abstract fun canExpandGroup(groupPosition: Int): Boolean

        public abstract fun onGroupToggled(groupPosition: Int)

        abstract fun canSelectGroup(groupPosition: Int): Boolean

    }

    abstract fun createAdapter(adapter: ExpandableListAdapter, listView: NearExpandableListView): CheckableExpandableAdapter

}
