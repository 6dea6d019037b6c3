/*
 * Result callback for a network request: success with a page number, or failure with a message.
 */
package com.nearme.clouddisk.contract.callback;

/**
 * 接口监听
 *
 */

public interface INetCallBack {
    void onSuccess(int pageNum);

    void onFailed(String message);

}
