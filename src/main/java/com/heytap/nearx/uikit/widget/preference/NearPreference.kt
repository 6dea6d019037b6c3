/*
 * A plain preference that hands styling, attribute reading and view binding to a helper made by
 * DelegateFactory, with setters that forward to that helper.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.DelegateFactory
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceHelper

/**
 * 标准的Preference。
 *
 * 使用方式请参照Preference
 */
open class NearPreference @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.NearPreferenceStyle) : Preference(context, attrs, defStyleAttr, 0) {

    private val proxy: NearPreferenceHelper = DelegateFactory.createNearPreferenceDelegate()

    init {
        // The style is set up before the attributes are read, and both happen before any bind uses
        // the helper.
        proxy.initStyle(context, attrs, defStyleAttr)
        proxy.initAttributes(context, attrs, defStyleAttr, 0)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        proxy.bindPreference(this, holder)
    }

    fun setEndIcon(preferenceMode: Int) {
        proxy.setLayoutMode(preferenceMode)
    }

    /**
     * 副标题的文字
     *
     * 使用时请注意，这个方法是用来设定副标题的，而不是title以下的summary哦～
     */
    fun setSubSummary(summary: String?) {
        proxy.setSummaryText(summary)
        // notifyChanged requests a rebind so the new sub-summary text is shown. setTitleColor
        // below makes no such request.
        notifyChanged()
    }

    /**
     * 设定主标题的颜色
     */
    fun setTitleColor(titleColor: ColorStateList) {
        proxy.setTitleColor(titleColor)
    }

    companion object {

        const val NONE = 0
        const val NEXT = 1
        const val MORE = 2
    }
}
