package com.heytap.nearx.uikit.internal.widget.popupwindow;

/**
 * Says whether a popup list entry shows a red dot (new content behind it).
 */
public interface PopupItemCallback {
    boolean showRedDot();
}
