package com.coloros.cloud.response;

/**
 * Accessors for a server reply: success flag, error code and message, failed ids, timestamps,
 * typed content.
 */
public interface CloudResponse<T> {
    long getAnchorTime();

    int getErrCode();

    String getErrMsg();

    String[] getFailIds();

    T getResponseContent();

    long getServerTime();

    boolean isSuccess();
}
