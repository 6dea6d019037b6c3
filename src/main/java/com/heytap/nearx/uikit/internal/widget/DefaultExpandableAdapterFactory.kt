/*
 * Wraps the app's ExpandableListAdapter for NearExpandableListView with no animation. The wrapper
 * forwards data and view calls to the app's adapter and forwards the adapter's change
 * notifications to the list. The list asks canSelectGroup before expanding, which is always true.
 * It asks canExpandGroup before collapsing, and that method collapses the group at once through
 * the list's super implementation.
 */
package com.heytap.nearx.uikit.internal.widget

import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListAdapter
import com.heytap.nearx.uikit.widget.NearExpandableListView

/**
 * 默认样式 ExpandableListAdapter: wraps the app's adapter without animations. Expanding is
 * always allowed; a collapse request collapses the group at once through callSuperCollapseGroup.
 */
open class DefaultExpandableAdapterFactory : ExpandableAdapterFactory {

    /**
     * Each call returns a new wrapper bound to this list view.
     */
    override fun createAdapter(adapter: ExpandableListAdapter, listView: NearExpandableListView): ExpandableAdapterFactory.CheckableExpandableAdapter {
        return WrapperAdapter(adapter, listView)
    }

    /** Passes every call to the wrapped adapter and its data changes to the list. */
    open class WrapperAdapter(private val adapter: ExpandableListAdapter,
                              private val listView: NearExpandableListView) : ExpandableAdapterFactory.CheckableExpandableAdapter() {

        init {
            // Forwards the wrapped adapter's change and invalidate events to this wrapper's own
            // observers, so the list refreshes when the app's data changes.
            adapter.registerDataSetObserver(object : DataSetObserver() {
                override fun onChanged() {
                    notifyDataSetChanged()
                }

                override fun onInvalidated() {
                    notifyDataSetInvalidated()
                }
            })
        }

        /** Called by collapseGroup: collapses the group now. */
        override fun canExpandGroup(groupPosition: Int): Boolean {
            // Collapses right away through the base collapse, with no animation step, and then
            // returns true.
            listView.callSuperCollapseGroup(groupPosition)
            return true
        }

        override fun onGroupToggled(groupPosition: Int) {
            // Redraws group views so they show their new expanded state.
            notifyDataSetChanged()
        }

        /** Called by expandGroup: every group may expand. */
        override fun canSelectGroup(groupPosition: Int): Boolean = true

        override fun getGroupCount(): Int = adapter.groupCount

        override fun getChildrenCount(groupPosition: Int): Int = adapter.getChildrenCount(groupPosition)

        override fun getGroup(groupPosition: Int): Any? = adapter.getGroup(groupPosition)

        override fun getChild(groupPosition: Int, childPosition: Int): Any? = adapter.getChild(groupPosition, childPosition)

        /**
         * Ids and the stable-id flag come from the wrapped adapter, so the list's expanded state
         * stays keyed to the app's data.
         */
        override fun getGroupId(groupPosition: Int): Long = adapter.getGroupId(groupPosition)

        override fun getChildId(groupPosition: Int, childPosition: Int): Long = adapter.getChildId(groupPosition, childPosition)

        override fun hasStableIds(): Boolean = adapter.hasStableIds()

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View =
            adapter.getGroupView(groupPosition, isExpanded, convertView, parent)

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View =
            adapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent)

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean =
            adapter.isChildSelectable(groupPosition, childPosition)

        /**
         * Expand and collapse callbacks are forwarded so the app's adapter sees them too.
         */
        override fun onGroupExpanded(groupPosition: Int) {
            adapter.onGroupExpanded(groupPosition)
        }

        override fun onGroupCollapsed(groupPosition: Int) {
            adapter.onGroupCollapsed(groupPosition)
        }
    }
}
