/*
 * Forwards a list item click to the builder's item listener with the dialog and position. For
 * alert types 5 and 6 with a SelectListAdapter, it first marks the clicked row as selected.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

class ListItemClickListener implements AdapterView.OnItemClickListener {

    final AlertController.AlertParams builder;
    final AlertController controller;
    final ListAdapter adapter;

    ListItemClickListener(final AlertController.AlertParams builder, final AlertController controller, final ListAdapter adapter) {
        this.builder = builder;
        this.controller = controller;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (controller.getAlertType() == 5 || controller.getAlertType() == 6){
            if (adapter instanceof AlertController.SelectListAdapter){
                ((AlertController.SelectListAdapter)adapter).setSelectedPosition(position);
            }
        }
        // The click is forwarded for every alert type, so mItemClickListener must be set whenever
        // this listener is attached.
        builder.mItemClickListener.onClick(controller.mDialog, position);
    }
}
