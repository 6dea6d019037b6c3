/*
 * On click, empties the preference's edit text, gives it focus and hides the clear icon; INVISIBLE
 * keeps the icon's layout space, unlike GONE.
 */
package com.heytap.nearx.uikit.widget.preference

import android.view.View
import android.widget.ImageView
import androidx.preference.PreferenceViewHolder

internal class ClearClickListener(private val imageView: ImageView,
                                  private val preference: NearInputPreference,
                                  holder: PreferenceViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        preference.editText.setText("")
        preference.editText.requestFocus()
        imageView.visibility = View.INVISIBLE
    }
}
