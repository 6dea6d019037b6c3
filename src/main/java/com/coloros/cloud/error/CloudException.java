package com.coloros.cloud.error;

/**
 * ocloud sdk通用的异常结构
 */
public class CloudException extends Exception {

    /**
     * 异常码
     */
    private int errorCode = 0;

    public CloudException() {
        super();
    }

    /**
     * 获得异常码
     *
     * @return 异常码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 构造函数
     *
     * @param errorCode 错误代码
     */
    public CloudException(final int errorCode) {
        // Message and cause are left empty; only the code is recorded.
        this.errorCode = errorCode;
    }

    /**
     * 构造函数
     *
     * @param errorCode 错误代码
     * @param cause     原因
     */
    public CloudException(final int errorCode, final Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    /**
     * 构造函数
     *
     * @param errorCode        错误代码
     * @param detailedErrorMsg 详细的错误信息
     */
    public CloudException(final int errorCode, final String detailedErrorMsg) {
        super(detailedErrorMsg);
        this.errorCode = errorCode;
    }

    /**
     * 构造函数
     *
     * @param cause 原因
     */
    public CloudException(Throwable cause) {
        // errorCode stays 0 here and in the no-argument constructor, so getErrorCode returns 0
        // unless a code was passed in.
        super(cause);
    }
}
