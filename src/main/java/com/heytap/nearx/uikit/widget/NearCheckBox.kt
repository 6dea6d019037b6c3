/*
 * Exposes InnerCheckBox's state as a plain Checkable boolean and styles itself through a delegate
 * from DelegateFactory in every constructor.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import com.heytap.nearx.uikit.internal.widget.CheckBoxStyle
import com.heytap.nearx.uikit.internal.widget.DelegateFactory
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox

open class NearCheckBox : InnerCheckBox, Checkable {
    /**
     * Property initializers run after the super constructor but before each constructor body, so
     * the delegate already exists when applyCheckBoxStyle is called.
     */
    private val delegate: CheckBoxStyle = DelegateFactory.createNearCheckBoxDelegate()

    constructor(context: Context) : super(context) {
        delegate.applyCheckBoxStyle(context, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        delegate.applyCheckBoxStyle(context, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        delegate.applyCheckBoxStyle(context, this)
    }

    /**
     * Only STATE_CHECKED reads as true, and any other InnerCheckBox state counts as unchecked.
     * setChecked can produce only the checked or unchecked state.
     */
    override fun isChecked(): Boolean {
        return state == InnerCheckBox.STATE_CHECKED
    }

    override fun setChecked(checked: Boolean) {
        state = if (checked) InnerCheckBox.STATE_CHECKED else InnerCheckBox.STATE_UNCHECKED
    }
}
