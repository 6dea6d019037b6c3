package com.heytap.webview.extension.jsapi;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

/**
 * 1. JsApi宿主，JsApiHandler接口实现所处的中转容器.
 * 2. 提供JsApiHandler接口实现可能使用到的Activity与WebView.
 */
public interface JsApiHost {

    /**
     * 当前上下文容器.
     *
     * @return FragmentActivity
     */
    FragmentActivity getActivity();

    /**
     * 查找指定类型的WebView视图
     *
     * @param clazz 一个类，类型参数为WebView 或其子类的类型
     * @return WebView or its subclass instance
     */
    <T extends WebView> T findWebView(Class<T> clazz);
}
