/*
 * Visits ParamMap entries and, for each non-null value, reflectively calls the stored setter on
 * the OkHttp headers builder with the key and a value taken from the converter.
 */
package com.coloros.cloud.util;

import app.upload.crypto.ParamMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ParamVisitor接口实现类
 *
 */
final class ReflectiveFieldAdder implements ParamMap.ParamVisitor {
    final Method setter;
    final okhttp3.Headers.Builder target;
    final ParamMap converter;

    ReflectiveFieldAdder(Method setter, okhttp3.Headers.Builder target, ParamMap converter) {
        this.setter = setter;
        this.target = target;
        this.converter = converter;
    }

    @Override
    public void accept(String key, Object value) {
        if (value != null) {
            try {
                // The value is looked up again in converter by key rather than taken from the
                // visited value; access and invocation errors are only printed, and visiting
                // continues.
                setter.invoke(target, key, converter.get(key));
            }
            catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
