package com.heytap.nearx.uikit.internal.widget

/**
 * Theme 2 样式 ExpandableListAdapter: the theme 2 list wraps its adapter like the default one.
 */
class Theme2ExpandableAdapterFactory : DefaultExpandableAdapterFactory()
