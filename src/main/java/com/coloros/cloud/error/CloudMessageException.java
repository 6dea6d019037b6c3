package com.coloros.cloud.error;

/**
 * ocloud sdk通用的异常结构
 */
public class CloudMessageException extends Exception {
    /**
     * 构造函数
     *
     * @param msg 详细的错误信息
     */
    public CloudMessageException(final String msg) {
        // Carries only a message and no error code, unlike CloudException.
        super(msg);
    }
}
