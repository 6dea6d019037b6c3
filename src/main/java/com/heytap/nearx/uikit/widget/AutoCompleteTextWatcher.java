/*
 * Switches the hint drawn by the view's hintHelper as the user types. Empty text restores the
 * view's hintText and any text clears it. When the view's ignoreTextChange flag is set, the hint
 * is left unchanged.
 */
package com.heytap.nearx.uikit.widget;

import android.text.Editable;
import android.text.TextWatcher;

class AutoCompleteTextWatcher implements TextWatcher {
    final NearAutoCompleteTextView view;

    AutoCompleteTextWatcher(NearAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Lets the view change its text programmatically without the hint flipping.
        if (view.ignoreTextChange) {
            return;
        }
        // A null or zero-length sequence counts as empty, so deleting the last character brings
        // the hint back.
        if (s == null || s.length() <= 0) {
            view.hintHelper.setHintText(view.hintText);
            return;
        }
        view.hintHelper.setHintText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // do nothing
    }
}
