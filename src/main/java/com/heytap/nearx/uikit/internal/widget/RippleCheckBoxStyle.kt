/*
 * Checkbox style that wraps the current background in a light-gray ripple and adds a press state
 * animator.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.AnimatorInflater
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.widget.NearCheckBox

class RippleCheckBoxStyle : CheckBoxStyle() {
    override fun applyCheckBoxStyle(context: Context, checkbox: NearCheckBox) {
        val background = checkbox.background
        // An existing background becomes the ripple's content. Without one, the stock ripple
        // drawable is loaded from resources instead.
        checkbox.background = if (background != null) {
            RippleDrawable(ColorStateList.valueOf(Color.LTGRAY), background, null)
        } else {
            context.getDrawable(R.drawable.nx_bg_ripple)
        }
        // Loaded in both branches, so every checkbox styled here gets the same press animation.
        checkbox.stateListAnimator = AnimatorInflater.loadStateListAnimator(
            context,
            R.drawable.nx_button_state_list_anim_material
        )
    }
}
