/*
 * Shortens the given text to fit the preference's edit text and shows it, reading the field's
 * width when it runs. With ellipsizing on and overflow, it cuts before the fitting limit, appends
 * the ellipsis and sets the sync flag. Otherwise it clears the flag and shows the text whole.
 */
package com.heytap.nearx.uikit.widget.preference

import androidx.preference.PreferenceViewHolder

internal class TruncateRunnable(private val sequence: CharSequence?,
                                private val preference: NearInputPreference,
                                holder: PreferenceViewHolder) : Runnable {

    override fun run() {
        val mTextWidth = preference.editText.width - preference.editText.compoundPaddingLeft - preference.editText.compoundPaddingRight
        var shownText = sequence.toString()
        var charsRequired = preference.editText.paint.breakText(shownText, true, mTextWidth.toFloat(), null)
        if (charsRequired != shownText.length && NearInputPreference.isEllipsize(preference)) {
            // Example: with 12 characters and 10 fitting, 8 are kept plus the ellipsis when the
            // character at index 10 is valid, else 9; coerceAtLeast keeps the end from going
            // negative.
            if (NearInputPreference.isPreferenceCharValid(preference, shownText[charsRequired])) {
                charsRequired = (charsRequired - 2).coerceAtLeast(0)
                shownText = shownText.substring(0, charsRequired) + NearInputPreference.getEllipsis()
            } else {
                shownText = shownText.substring(0, (charsRequired - 1).coerceAtLeast(0)) + NearInputPreference.getEllipsis()
            }
            NearInputPreference.setSyncEnabled(preference, true)
        } else {
            NearInputPreference.setSyncEnabled(preference, false)
        }
        preference.editText.setText(shownText)
    }
}
