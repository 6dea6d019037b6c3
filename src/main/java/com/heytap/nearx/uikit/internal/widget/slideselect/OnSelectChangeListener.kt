package com.heytap.nearx.uikit.internal.widget.slideselect

/**
 * Listener type of NearSlideSelectView.onSelectChangeListener, which keeps no listener. Declares
 * no methods.
 */
interface OnSelectChangeListener
