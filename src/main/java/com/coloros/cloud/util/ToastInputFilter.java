package com.coloros.cloud.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * wrapper of InputFilter, do special operation, eg, toast alert
 * when input special character like emoji.
 */
final class ToastInputFilter implements InputFilter {

    final Toast toast;

    ToastInputFilter(Toast toast) {
        this.toast = toast;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // On emoji, the filter returns the text being replaced, dest[dstart, dend), so the edit
        // has no effect. With a null dest the input is kept.
        if (CloudUtils.containsEmoji(source)) {
            if (this.toast != null) {
                this.toast.show();
            }
            return dest != null ? dest.subSequence(dstart, dend) : source;
        } else {
            return source;
        }
    }
}
