package com.heytap.nearx.uikit.internal.widget

/**
 * Theme 1 样式 ExpandableListAdapter: the theme 1 list wraps its adapter like the default one.
 */
class Theme1ExpandableAdapterFactory : DefaultExpandableAdapterFactory()
