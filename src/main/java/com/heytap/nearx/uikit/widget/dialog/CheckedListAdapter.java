/*
 * Array adapter for a dialog's multi-choice list. It restores each row's checked state from the
 * builder's boolean array and sets the row text to the dialog text size.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.heytap.nearx.uikit.R;

class CheckedListAdapter extends ArrayAdapter<CharSequence> {

    final AlertController.AlertParams builder;
    final ListView listView;

    CheckedListAdapter(final AlertController.AlertParams builder, Context context, int resource, int textViewResourceId, CharSequence[] objects, final ListView listView) {
        super(context, resource, textViewResourceId, objects);
        this.builder = builder;
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // This step only ever checks an item, and a false entry leaves the list's current state
        // alone. A null array skips the step. The array must have an entry for every adapter
        // position.
        if (builder.mCheckedItems != null && builder.mCheckedItems[position]) {
            listView.setItemChecked(position, true);
        }
        if (view != null) {
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            AlertController.setTextSizeFromRes(builder.mContext, textView, R.dimen.NXtheme1_dialog_button_text_size);
            // The check mark mirrors the list view's state, which reflects both the array and the
            // user's clicks.
            if (textView instanceof CheckedTextView) {
                ((CheckedTextView) textView).setChecked(listView.isItemChecked(position));
            }
        }
        return view;
    }
}
