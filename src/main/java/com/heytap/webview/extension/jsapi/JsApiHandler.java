package com.heytap.webview.extension.jsapi;

import androidx.annotation.UiThread;

/**
 * 1. 用于处理一个JsApi请求.
 * 2. 具体处理的业务逻辑在该类中实现.
 * 3. 如需要，只需在原基础上创建子类即可.
 */
public interface JsApiHandler {

    /**
     * 业务逻辑实现函数.
     *
     * @param host     所在宿主容器，提供Activity及WebView查找等接口
     * @param args     JavaScript下发到客户端的参数
     * @param callback 用于处理执行结果的回调实例，将执行结果返回JavaScript
     */
    @UiThread
    void handle(JsApiHost host, ApiArguments args, JsApiCallback callback);
}
