/*
 * Interface that declares no methods, used here only as a type.
 */
package com.heytap.nearx.uikit.widget.panel;

public interface PanelDragDelegate {
}
