/*
 * Two operation-identifier strings shared across the webview module.
 */
package com.nearme.clouddisk.module.webview;

public class WebConstant {
    public static final String OPERATION_BACK_REFRESH = "back_refresh";
    public static final String OPERATION_NEW_OPEN = "new_open";
}
