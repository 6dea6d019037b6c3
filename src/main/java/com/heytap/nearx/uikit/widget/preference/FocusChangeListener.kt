/*
 * On focus gain, swaps a shortened display back to the full stored content and starts watching
 * edits. On focus loss, it stops watching, offers the content to the change listener and, with
 * ellipsizing on, shortens the display to the field's width. The sync flag records whether the
 * display is a shortened copy, and the next focus gain reads it.
 */
package com.heytap.nearx.uikit.widget.preference

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.preference.PreferenceViewHolder

internal class FocusChangeListener(private val preference: NearInputPreference, holder: PreferenceViewHolder) :
    View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val editText = v as EditText
        NearInputPreference.setFocusRequested(preference, hasFocus)
        // The watcher is created once and reused, so the same instance that was added can later be
        // removed.
        if (NearInputPreference.getTextWatcher(preference) == null) {
            NearInputPreference.setTextWatcher(preference, preference.InputTextWatcher())
        }
        val content = NearInputPreference.getContent(preference)
        if (hasFocus) {
            // Restore the full text if it was shown truncated
            if (NearInputPreference.isSyncEnabled(preference)) {
                val selectionStart = preference.editText.selectionStart
                val selectionEnd = preference.editText.selectionEnd
                // Checks whether the whole shortened text was selected, so the selection can be
                // applied again to the restored full text.
                val allSelected = content != null && selectionStart == 0 && selectionEnd == preference.editText.length()
                editText.setText(NearInputPreference.getContent(preference))
                if (allSelected) {
                    editText.selectAll()
                }
            }
            editText.addTextChangedListener(NearInputPreference.getTextWatcher(preference))
        } else {
            editText.removeTextChangedListener(NearInputPreference.getTextWatcher(preference))
            if (preference.callChangeListener(NearInputPreference.getContent(preference))) {
                if (NearInputPreference.isEllipsize(preference)) {
                    preference.setContent(content)
                }
            }
            if (content != null) {
                val mTextWidth = preference.editText.width - preference.editText.compoundPaddingLeft - preference.editText.compoundPaddingRight
                val oldText = content.toString()
                var shownText = oldText
                // breakText counts how many leading characters fit in the width left after the
                // compound paddings.
                var charsRequired = editText.paint.breakText(oldText, true, mTextWidth.toFloat(), null)
                if (charsRequired != oldText.length && NearInputPreference.isEllipsize(preference)) {
                    // Example: with 20 characters, 15 fitting and a valid character at index 15,
                    // 13 are kept plus the ellipsis; otherwise 14 are kept. coerceAtLeast stops a
                    // negative end when almost nothing fits.
                    shownText = if (NearInputPreference.isPreferenceCharValid(preference, oldText[charsRequired])) {
                        charsRequired = (charsRequired - 2).coerceAtLeast(0)
                        oldText.substring(0, charsRequired) + NearInputPreference.getEllipsis()
                    } else {
                        oldText.substring(0, (charsRequired - 1).coerceAtLeast(0)) + NearInputPreference.getEllipsis()
                    }
                    NearInputPreference.setSyncEnabled(preference, true)
                    editText.setText(shownText)
                } else {
                    NearInputPreference.setSyncEnabled(preference, false)
                }
            }
        }

        // Null and empty content both count as empty here.
        NearInputPreference.updateClearButton(preference, hasFocus, TextUtils.isEmpty(NearInputPreference.getContent(preference)))
    }
}
