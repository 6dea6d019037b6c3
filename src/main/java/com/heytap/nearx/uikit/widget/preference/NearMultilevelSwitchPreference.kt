/*
 * A switch preference whose row draws its pressed-state background on an inner layout instead of
 * on the item view. Binding saves the padding of the nx_theme1_preference view, lets the parent
 * bind, and then writes that padding back. The bound layout must therefore contain both
 * nx_theme1_preference and nx_multilevel_preference_layout_bg. Under the second app theme type,
 * the inner layout gets its own side padding and vertical centering, and the outer end padding is
 * dropped.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R

open class NearMultilevelSwitchPreference : NearSwitchPreference {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.NearMultilevelSwitchPreferenceStyle)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        val preferenceLayout = holder.findViewById(R.id.nx_theme1_preference)
        // These are captured before super.onBindViewHolder, so the values in place on entry are
        // restored afterwards.
        var paddingStart = preferenceLayout.paddingStart
        var paddingEnd = preferenceLayout.paddingEnd
        val paddingTop = preferenceLayout.paddingTop
        val paddingBottom = preferenceLayout.paddingBottom
        super.onBindViewHolder(holder)
        val layout = holder.findViewById(R.id.nx_multilevel_preference_layout_bg)
        if (AppThemeManager.isTypeTwo()) {
            // Sets 20 dp start and 16 dp end, for example 60 and 48 px at density 3; this branch
            // also requires the layout to be a LinearLayout.
            layout.setPaddingRelative(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics).toInt(), 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt(), 0)
            (layout as LinearLayout).gravity = Gravity.CENTER_VERTICAL
            paddingEnd = 0
        }
        preferenceLayout.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
        holder.itemView.setOnClickListener(MultilevelPreferenceClickListener(this))
        // The item view's background is cleared so only the selector on the inner layout shows the
        // press state.
        holder.itemView.background = null
        layout.setBackgroundResource(R.drawable.nx_color_preference_bg_selector)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        /**
         * The row's click handler: a tap on the row body changes nothing, only the switch
         * toggles (the row no longer runs the preference's own click, which would toggle it).
         */
        @JvmStatic
        fun doNothing(preference: NearMultilevelSwitchPreference) {
        }
    }
}
