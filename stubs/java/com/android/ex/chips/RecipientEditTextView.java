/*
 * Stand-in for the recipient-chips library (com.android.ex.chips, an Android platform library
 * that is not published to a package registry). A text field where recipients are typed and
 * separated by commas, with suggestions from its adapter.
 */
package com.android.ex.chips;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

public class RecipientEditTextView extends MultiAutoCompleteTextView {
    public RecipientEditTextView(Context context) {
        this(context, null);
    }

    public RecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new CommaTokenizer());
    }
}
