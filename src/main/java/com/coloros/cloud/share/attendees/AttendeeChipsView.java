/*
 * Recipient chip text field that offers only the single-argument Context constructor.
 */
package com.coloros.cloud.share.attendees;

import android.content.Context;

public class AttendeeChipsView extends com.android.ex.chips.RecipientEditTextView {
    public AttendeeChipsView(Context context) {
        super(context);
    }
}
