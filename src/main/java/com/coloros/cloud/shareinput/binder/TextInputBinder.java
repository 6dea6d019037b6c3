/*
 * Binds a TextInputItem to an edit field with a length counter against a 500-character limit. Each
 * bind attaches a TextLengthWatcher and copies the item's text into the field only if it differs;
 * every edit then writes the text back into the item, refreshes the counter and the item's
 * over-limit flag, and reports to the context, when it implements OnLimitStateListener, whether
 * the text is within the limit. onRecycle detaches the watcher that binding attached.
 */
package com.coloros.cloud.shareinput.binder;

import com.coloros.cloud.R;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.coloros.cloud.shareinput.item.TextInputItem;
import com.coloros.cloud.shareinput.listener.OnLimitStateListener;
import com.coloros.cloud.ui.holder.ItemHolder;
import com.coloros.cloud.ui.holder.ItemModel;

import java.lang.ref.WeakReference;

public class TextInputBinder extends ItemHolder {
    private TextInputViews viewHolder;
    /**
     * Created on the first bind and reused for every later bind of this binder.
     */
    private TextLengthWatcher textWatcher;

    private static class TextInputViews {
        final EditText editText;
        final TextView counterView;

        public TextInputViews(View view) {
            editText = (EditText) view.findViewById(R.id.edit);
            counterView = (TextView) view.findViewById(R.id.text_counter);
        }
    }

    private static class TextLengthWatcher implements TextWatcher {
        /**
         * Weak reference so the field's listener list does not keep the binder reachable.
         */
        private final WeakReference<TextInputBinder> owner;

        public TextLengthWatcher(TextInputBinder textinputbinder) {
            owner = new WeakReference<>(textinputbinder);
        }

        @Override
        public void afterTextChanged(Editable edtAble) {
            TextInputBinder textinputbinder = owner.get();
            if (textinputbinder == null) {
                return;
            }
            TextInputItem textinputitem = (TextInputItem) textinputbinder.getData();
            if (textinputitem != null) {
                String newText = String.valueOf(edtAble);
                // The item is written only when its text actually changed.
                if (!TextUtils.equals(newText, textinputitem.text)) {
                    textinputitem.text = newText;
                }
                // The counter is refreshed first because it sets the item's overLimit flag, which
                // the listener call below reads; e.g. 501 characters mark it over the limit and
                // report false.
                textinputbinder.updateCounter(edtAble);
                Context context = textinputbinder.getContext();
                if (context != null && (context instanceof OnLimitStateListener)) {
                    ((OnLimitStateListener) context).onLimitStateChanged(!textinputitem.getOverLimit());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    public void onRecycle() {
        if (viewHolder != null) {
            viewHolder.editText.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    protected void onBindData(ItemModel model) {
        TextInputItem textinputitem = (TextInputItem) model;
        if (viewHolder == null) {
            viewHolder = new TextInputViews(getItemView());
        }
        if (textWatcher == null) {
            textWatcher = new TextLengthWatcher(this);
        }
        viewHolder.editText.requestFocus();
        // Attached before setText so that replacing the text below also runs the watcher, updating
        // the counter and notifying the limit listener.
        viewHolder.editText.addTextChangedListener(textWatcher);
        String inputText = textinputitem.text;
        // Identical text is not set again, which would rerun the watcher for no change.
        if (!TextUtils.equals(viewHolder.editText.getText(), inputText)) {
            viewHolder.editText.setText(inputText);
        }
        // Runs even when the text was left alone, so the counter matches the field after every
        // bind.
        updateCounter(viewHolder.editText.getText());
    }

    @Override
    protected View onCreateView(@Nullable ViewGroup viewGroup) {
        return inflateLayout(R.layout.item_share_input_text, viewGroup);
    }

    /**
     * Does nothing until views are cached and the binder has data.
     */
    private void updateCounter(@Nullable Editable inputText) {
        TextInputItem textinputitem = (TextInputItem) getData();
        if (viewHolder != null && textinputitem != null) {
            int inputLength = inputText != null ? inputText.length() : 0;
            viewHolder.counterView.setText((new StringBuilder()).append(String.valueOf(inputLength)).append("/").append(500).toString());
            Context context = getContext();
            // Without a context the counter text still updates, but the overLimit flag and colour
            // are left unchanged.
            if (context == null) {
                return;
            }
            // Strictly greater: 500 characters is within the limit, 501 is over; e.g. 37 typed
            // characters show 37/500.
            textinputitem.setOverLimit(inputLength > 500);
            viewHolder.counterView.setTextColor(context.getResources().getColor(textinputitem.getOverLimit() ? R.color.album_share_edittext_num_notice_red : R.color.album_share_edittext_num_notice_dark));
        }
    }
}
