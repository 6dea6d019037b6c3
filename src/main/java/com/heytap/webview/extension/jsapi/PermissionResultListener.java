package com.heytap.webview.extension.jsapi;

import androidx.annotation.NonNull;

/**
 * 权限请求结果监听接口.
 */
public interface PermissionResultListener {

    /**
     * 权限请求结果回调函数.
     *
     * @param permission 权限组
     * @param result     允许结果
     */
    void onRequestPermissionsResult(@NonNull String[] permission, @NonNull int[] result);
}
