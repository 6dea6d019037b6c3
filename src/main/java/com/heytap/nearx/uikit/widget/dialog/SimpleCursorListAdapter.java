/*
 * Cursor-backed dialog list adapter that binds columns to views as SimpleCursorAdapter does. It
 * then sets each row's text1 view to the dialog text size.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.heytap.nearx.uikit.R;

class SimpleCursorListAdapter extends SimpleCursorAdapter {

    final AlertController.AlertParams builder;

    SimpleCursorListAdapter(final AlertController.AlertParams builder, Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.builder = builder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // The size is reapplied on every getView call, so recycled rows also get the dialog
            // size.
            AlertController.setTextSizeFromRes(builder.mContext, textView, R.dimen.NXtheme1_dialog_button_text_size);
        }
        return view;
    }
}
