package com.heytap.webview.extension.jsapi;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 1. 标注该类所属的产品线，产品线区分这一个或多个JsApi的使用与分类，默认common为通用JsApi.
 * 2. 标注该JsApi的功能名，所有JavaScript调用者应该通过该功能名称对该JsApi进行调用.
 * 3. 标注该JsApi的处理器实现，该类应继承自JsApiHandler.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface JsApi {

    /**
     * JsApi所属的产品线名称，产品线需有清晰的区分边界.
     *
     * @return 产品名
     */
    String product() default "common";

    /**
     * JsApi的功能名.
     *
     * @return 功能名
     */
    String method();

    /**
     * 用于指定该JsApi的执行线程是否为UI线程，默认为UI线程.
     *
     * @return default true
     */
    boolean uiThread() default true;
}
