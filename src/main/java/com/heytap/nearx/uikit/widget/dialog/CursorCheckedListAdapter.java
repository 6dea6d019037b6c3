/*
 * Cursor adapter for a multi-choice dialog list. Each row's label and checked state come from two
 * named cursor columns, and rows are inflated from the controller's multi-choice layout.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.heytap.nearx.uikit.R;

class CursorCheckedListAdapter extends CursorAdapter {

    final AlertController.AlertParams builder;
    final ListView listView;
    final AlertController controller;
    private final int titleColumn;
    private final int checkedColumn;

    CursorCheckedListAdapter(final AlertController.AlertParams builder, Context context, Cursor c, boolean autoRequery, final ListView listView, final AlertController controller) {
        super(context, c, autoRequery);
        this.builder = builder;
        this.listView = listView;
        this.controller = controller;
        // Column indexes are looked up once. getColumnIndexOrThrow throws IllegalArgumentException
        // when a named column is missing, so a bad cursor fails at construction.
        final Cursor cursor = getCursor();
        titleColumn = cursor.getColumnIndexOrThrow(builder.mLabelColumn);
        checkedColumn = cursor.getColumnIndexOrThrow(builder.mIsCheckedColumn);

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The inflated row must contain a CheckedTextView with id text1, or this cast fails.
        final CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
        checkedTextView.setText(cursor.getString(titleColumn));
        AlertController.setTextSizeFromRes(builder.mContext, checkedTextView, R.dimen.NXtheme1_dialog_button_text_size);
        // An item is checked only when the column holds exactly 1; any other value, such as 0 or
        // 2, unchecks it.
        listView.setItemChecked(cursor.getPosition(), cursor.getInt(checkedColumn) == 1);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return builder.mInflater.inflate(controller.mMultiChoiceItemLayoutRes, parent, false);
    }
}
