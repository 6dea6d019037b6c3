package com.heytap.nearx.uikit.internal.widget

import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.internal.widget.preference.NearEndIconPreference
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceHelper
import com.heytap.nearx.uikit.internal.widget.preference.NearTheme2Preference
import com.heytap.nearx.uikit.internal.widget.preference.NearThemePreference

/**
 * Picks the theme-specific helper of a widget, once per widget, from the app theme type.
 */
object DelegateFactory {

    /** Row binding of the preferences. */
    @JvmStatic
    fun createNearPreferenceDelegate(): NearPreferenceHelper = when {
        AppThemeManager.isTypeTwo() -> NearTheme2Preference()
        AppThemeManager.isTypeThree() -> NearEndIconPreference()
        else -> NearThemePreference()
    }

    /** Styling of the check box. */
    @JvmStatic
    fun createNearCheckBoxDelegate(): CheckBoxStyle = when {
        AppThemeManager.isTypeOne() -> NoOpCheckBoxStyle()
        AppThemeManager.isTypeTwo() -> RippleCheckBoxStyle()
        AppThemeManager.isTypeThree() -> NoOpCheckBoxStyleAlt()
        else -> NoOpCheckBoxStyleBasic()
    }

    /** Measuring and drawing of the red dot badge. */
    @JvmStatic
    fun createNearHintRedDotDelegate(): TextDrawer = HintRedDotPainter()
}
