package com.heytap.nearx.uikit.internal.widget;

/**
 * Theme 1 样式 EditText辅助类: the theme 1 edit text takes the default style (cursor, hint colour
 * and the theme's primary colour).
 */
public class Theme1EditTextStyle extends DefaultEditTextStyle {
}
