/*
 * Contract for a container that switches between normal WebView content, an error prompt and a
 * loading image, chosen by the int constants below. It also handles the error-page buttons, night
 * mode and activity resume.
 */
package com.customer.feedback.sdk.widget;

import android.view.View;

/**
 * <ul>
 * <li>显示正常的WebView内容</li>
 * <li>显示错误信息提示框</li>
 * <li>显示加载图片</li>
 * </ul>
 */
public interface SwitchMethod
{
    /**
     * 显示错误信息提示框
     */
    int ERROR = 2;

    /**
     * 显示加载图片
     */
    int LOADING = 3;

    /**
     * 显示正常的WebView内容
     */
    int CONTENT = 0;

    void setVerifyListener(View.OnClickListener listener);

    void setReloadListener(View.OnClickListener listener);

    /**
     * type is one of CONTENT, ERROR or LOADING, and getCurrentShowViewType reports the last one
     * shown.
     */
    void switchView(int type);

    void removeContentView();

    void setErrorPageState(boolean isNeedVerify, String content);

    void addContentView(int layoutResId);

    void addContentView(View contentView);

    /**
     * 是否是暗黑模式
     * @param isNight true:暗黑模式 false:普通模式
     */
    void switchNightMode(boolean isNight);

    int getCurrentShowViewType();

    boolean isCurrentInDarkMode();

    void restoreInitState();

    /**
     * Activity onResume
     */
    void onActivityOnResume();
}
