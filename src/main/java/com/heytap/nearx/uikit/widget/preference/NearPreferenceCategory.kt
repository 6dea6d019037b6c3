/*
 * A preference category header whose padding and title color are applied through a style object
 * chosen from the app theme type when the instance is created. The constructor reads the padding
 * attributes, the first-category flag and the title color, and asks the style object for the
 * default top padding. Each bind first resolves the top padding. It then hands the style object
 * the default top padding, the resolved top padding, the general item padding and the title color,
 * in that order.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.preference.FlagCategoryStyle
import com.heytap.nearx.uikit.internal.widget.preference.SupportCategoryStyle
import com.heytap.nearx.uikit.internal.widget.preference.Theme2CategoryStyle
import com.heytap.nearx.uikit.internal.widget.preference.ToggleCategoryStyle
import com.heytap.nearx.uikit.internal.widget.spinner.CategoryDelegate

/**
 * @Description  分组标题
 */
open class NearPreferenceCategory @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.NearPreferenceCategoryStyle) : PreferenceCategory(context, attrs, defStyleAttr) {

    /**
     * Theme types are checked in order and the first match wins; no match falls through to
     * FlagCategoryStyle. This is declared before init so it is already set when init calls
     * getPaddingTopResId.
     */
    private val delegate: CategoryDelegate = if (AppThemeManager.isTypeOne())
        SupportCategoryStyle()
    else if (AppThemeManager.isTypeTwo())
        Theme2CategoryStyle()
    else if (AppThemeManager.isTypeThree())
        ToggleCategoryStyle()
    else
        FlagCategoryStyle()

    private var isFirstCategory: Boolean = false
    private var defaultPaddingTop = 0
    private var paddingTop = 0
    /**
     * Tells an explicit paddingTop of 0 apart from a missing one; binding derives the top padding
     * only when the attribute is missing.
     */
    private var hasPaddingTopValue: Boolean = false
    private var paddingBottom = 0
    private var paddingStart = 0
    private var paddingEnd = 0
    private var allNeedPadding = false
    private var titleColor: ColorStateList? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.NearPreferenceCategory, defStyleAttr, 0)
        this.isFirstCategory = a.getBoolean(R.styleable.NearPreferenceCategory_nxIsFirstCategory, false)
        this.defaultPaddingTop = context.resources.getDimensionPixelSize(delegate.getPaddingTopResId())
        this.paddingTop =
                a.getDimensionPixelSize(R.styleable.NearPreferenceCategory_android_paddingTop, 0)
        this.hasPaddingTopValue = a.hasValue(R.styleable.NearPreferenceCategory_android_paddingTop)
        this.paddingBottom = a.getDimensionPixelSize(R.styleable.NearPreferenceCategory_android_paddingBottom, 0)
        this.paddingStart = a.getDimensionPixelSize(R.styleable.NearPreferenceCategory_android_paddingStart, 0)
        this.paddingEnd = a.getDimensionPixelSize(R.styleable.NearPreferenceCategory_android_paddingEnd, 0)
        this.allNeedPadding = a.getBoolean(R.styleable.NearPreferenceCategory_nxAllNeedPadding, false)
        delegate.setPaddingEnabled(allNeedPadding)
        this.titleColor = if (a.hasValue(R.styleable.NearPreferenceCategory_nxTextColor)) {
            a.getColorStateList(R.styleable.NearPreferenceCategory_nxTextColor)
        } else {
            // Without nxTextColor, the title uses the NXcolor_preference_category_title color list
            // resolved against the current theme.
            context.getResources().getColorStateList(R.color.NXcolor_preference_category_title, context.getTheme())
        }
        a.recycle()
    }

    public override fun onBindViewHolder(view: PreferenceViewHolder) {
        super.onBindViewHolder(view)
        if (!hasPaddingTopValue) {
            // This is recomputed on every bind. With a default of 24 px, a first category gets 24
            // and any other category gets 0.
            paddingTop = if (isFirstCategory) defaultPaddingTop else 0

        }
        delegate.applyDefaultPaddingTop(view, isFirstCategory, defaultPaddingTop)
        delegate.applyPaddingTop(view, paddingTop, isFirstCategory)

        // 应用通用的padding
        delegate.setItemPadding(view, paddingStart, paddingTop, paddingEnd, paddingBottom)
        // Skipped when the attribute's color list came back null.
        titleColor?.let { delegate.setTitleColor(view, it) }
    }
}
