/*
 * Handles a click in a multi-choice dialog list. It copies the item's new checked state into the
 * builder's array and refreshes an array adapter so the rows redraw. It then reports the position
 * and checked flag to the builder's listener.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

class MultiChoiceItemClickListener implements AdapterView.OnItemClickListener {

    final AlertController.AlertParams builder;
    final ListView listView;
    final ListAdapter adapter;
    final AlertController controller;

    MultiChoiceItemClickListener(final AlertController.AlertParams builder, final ListView listView, final ListAdapter adapter, final AlertController controller) {
        this.builder = builder;
        this.listView = listView;
        this.adapter = adapter;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView toggles the item's checked state before calling this listener, so isItemChecked
        // already gives the new value.
        if (builder.mCheckedItems != null) {
            builder.mCheckedItems[position] = listView
                    .isItemChecked(position);
        }
        if (adapter instanceof ArrayAdapter<?>) {
            ((ArrayAdapter<?>) adapter).notifyDataSetChanged();
        }
        // mMultiChoiceListener must be non-null; it is called on every click.
        builder.mMultiChoiceListener.onClick(controller.mDialog, position,
                listView.isItemChecked(position));
    }
}
