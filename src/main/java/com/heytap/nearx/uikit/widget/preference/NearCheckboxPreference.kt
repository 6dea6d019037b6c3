package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.DelegateFactory
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceHelper

/**
 * A [CheckBoxPreference] whose view is bound through a preference delegate.
 */
open class NearCheckboxPreference : CheckBoxPreference {

    /**
     * Created in the three-argument constructor, which the two-argument one delegates to, so it is
     * always set before binding.
     */
    private val delegate: NearPreferenceHelper

    /**
     * Constructs NearCheckboxPreference.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(
        context, attrs,
        R.attr.NearCheckBoxPreferenceStyle
    )

    /**
     * Constructs NearCheckboxPreference.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs,
        defStyleAttr,
        0
    ) {
        // The delegate must read the same style attributes as the superclass, so it gets the same
        // defStyleAttr and a 0 style resource.
        delegate = DelegateFactory.createNearPreferenceDelegate()
        delegate.initAttributes(context, attrs, defStyleAttr, 0)
    }

    /**
     * Binds the view and lets the delegate apply its styling.
     *
     * @param view the view holder
     */
    override fun onBindViewHolder(view: PreferenceViewHolder) {
        super.onBindViewHolder(view)
        // Runs after the default binding so the delegate's styling overrides it.
        delegate.bindPreference(this@NearCheckboxPreference, view)
    }

}
