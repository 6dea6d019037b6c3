package com.heytap.nearx.uikit.internal.widget;

/**
 * Theme 2 样式 EditText辅助类: the theme 2 edit text takes the default style (cursor, hint colour
 * and the theme's primary colour).
 */
public class Theme2EditTextStyle extends DefaultEditTextStyle {
}
