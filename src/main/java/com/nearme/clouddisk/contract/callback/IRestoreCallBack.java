/*
 * Extends the network callback with a success overload that hands over the loaded list items.
 */
package com.nearme.clouddisk.contract.callback;

import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;

import java.util.List;

public interface IRestoreCallBack extends INetCallBack{

    void onSuccess(List<? extends BaseBlockItem> datas);
}
