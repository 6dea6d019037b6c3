package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R

open class NearMultilevelSwitchLoadingPreference : NearSwitchLoadingPreference {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.NearMultilevelSwitchLoadingPreferenceStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // This replaces the click listener installed during super's bind, so it has to run after
        // super.onBindViewHolder.
        holder.itemView.setOnClickListener(LoadingPreferenceClickListener(this))
    }

    companion object {
        /**
         * The row's click handler: a tap on the row body changes nothing, only the switch
         * toggles (the row no longer runs the preference's own click, which would toggle it).
         */
        @JvmStatic
        fun doNothing(preference: NearMultilevelSwitchLoadingPreference) {
        }
    }
}
