/*
 * Formats picker values to at least two digits using Locale.US, so 7 becomes "07" and 12 stays
 * "12". Each call reuses the same builder, formatter and argument array.
 */
package com.heytap.nearx.uikit.widget.picker;

import java.util.Formatter;
import java.util.Locale;

final class TwoDigitFormatter
        implements NearNumberPicker.ValueFormatter {
    final StringBuilder builder = new StringBuilder();
    final Formatter formatter = new Formatter(builder, Locale.US);
    final Object[] args = new Object[1];

    @Override
    public String format(int value) {
        args[0] = value;
        // Clearing the builder first keeps earlier results out of the string returned through
        // formatter.toString.
        builder.delete(0, builder.length());
        formatter.format("%02d", args);
        return formatter.toString();
    }
}
