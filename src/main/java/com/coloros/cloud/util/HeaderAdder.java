/*
 * Copies each non-null parameter a ParamMap visits into the wrapped OkHttp request builder as a
 * header, using the value's toString(); a later header with the same key replaces the earlier one.
 */
package com.coloros.cloud.util;

import app.upload.crypto.ParamMap;

/**
 * ParamVisitor接口实现类
 *
 */
final class HeaderAdder implements ParamMap.ParamVisitor {
    final okhttp3.Request.Builder builder;

    HeaderAdder(okhttp3.Request.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void accept(String key, Object value) {
        if (value != null) {
            builder.header(key, value.toString());
        }
    }
}
