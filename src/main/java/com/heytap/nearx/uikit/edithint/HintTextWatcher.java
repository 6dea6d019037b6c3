/*
 * Keeps a HintLabelDrawer in step with typing: before a change it fills textHeight from the
 * EditText's height if it is still zero or less, and after a change it calls
 * updateLabelState(false, false, false) and stores in textWidth the pixel width of the whole text,
 * measured with the EditText's paint.
 */
package com.heytap.nearx.uikit.edithint;

import android.text.Editable;
import android.text.TextWatcher;

class HintTextWatcher implements TextWatcher {
    final HintLabelDrawer hintLabel;

    HintTextWatcher(HintLabelDrawer hintLabel) {
        this.hintLabel = hintLabel;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if ((double) hintLabel.textHeight <= 0.0D) {
            hintLabel.textHeight = (float) this.hintLabel.editText.getHeight();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.hintLabel.updateLabelState(false, false, false);
        CharSequence content = hintLabel.editText.getText();
        int textLength = content.length();
        hintLabel.textWidth = hintLabel.editText.getPaint().measureText(content, 0, textLength);
    }
}
