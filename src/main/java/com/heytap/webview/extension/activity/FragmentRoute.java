package com.heytap.webview.extension.activity;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注WebExtFragment所在的Activity，RouterBuilder未指定Activity时使用.
 */
@Keep
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FragmentRoute {

    /**
     * 承载该Fragment的Activity.
     *
     * @return Activity类
     */
    Class<? extends FragmentActivity> activity();
}
