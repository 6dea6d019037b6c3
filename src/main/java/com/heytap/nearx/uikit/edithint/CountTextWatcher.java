package com.heytap.nearx.uikit.edithint;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the counter's count equal to the text length and the line count fitting the label.
 */
class CountTextWatcher implements TextWatcher {
    final InputCounter counter;

    CountTextWatcher(InputCounter counter) {
        this.counter = counter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        counter.count = s.length();
        if (counter.editText.getLayout() != null) {
            InputCounter.postUpdateLines(counter);
        }
        counter.editText.invalidate();
    }
}
