package com.heytap.nearx.uikit.edithint;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Moves the hint when the text changes: text collapses it, empty text lets it expand again.
 */
class HintTextChangeWatcher implements TextWatcher {
    final HintAnimHelper helper;

    HintTextChangeWatcher(HintAnimHelper helper) {
        this.helper = helper;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        helper.updateHintState(true, false);
    }
}
