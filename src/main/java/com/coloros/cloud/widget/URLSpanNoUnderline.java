/*
 * URL span that keeps URLSpan's link colour and click action but draws the text without an
 * underline.
 */
package com.coloros.cloud.widget;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * 去下划线URLSpan
 */

public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // This must follow super, which turns the underline on.
        ds.setUnderlineText(false);
    }
}
