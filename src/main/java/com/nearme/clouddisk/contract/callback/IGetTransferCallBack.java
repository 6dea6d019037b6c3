/*
 * Result callback for a transfer request: success, or failure with a message.
 */
package com.nearme.clouddisk.contract.callback;

public interface IGetTransferCallBack {
    void onSuccess();

    void onFailed(String message);

}
