package com.heytap.nearx.uikit.internal.widget

/**
 * Theme 3 样式 ExpandableListAdapter: the theme 3 list wraps its adapter like the default one.
 */
class Theme3ExpandableAdapterFactory : DefaultExpandableAdapterFactory()
