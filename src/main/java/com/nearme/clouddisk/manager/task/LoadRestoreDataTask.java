/*
 * Loads restore list items on whatever thread runs it and reports once through IRestoreCallBack. A
 * non-empty list goes to onSuccess; anything else goes to onFailed with the last error message,
 * which is empty when no request failed.
 */
package com.nearme.clouddisk.manager.task;

import com.nearme.clouddisk.contract.callback.IRestoreCallBack;
import com.nearme.clouddisk.data.bean.response.PullRestoreDiskListResp;
import com.nearme.clouddisk.manager.common.BlockItemGenerateManager;
import com.nearme.clouddisk.manager.request.CloudDiskRestoreNetDataHelper;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件恢复的异步加载数据类
 */
public class LoadRestoreDataTask implements Runnable {
    private int mloadType = 65536;
    private List<BaseBlockItem> data = new ArrayList<>();
    private IRestoreCallBack mCallback;
    private String msg = "";

    public LoadRestoreDataTask(IRestoreCallBack callback, int loadType) {
        this.mCallback = callback;
        this.mloadType = loadType;
    }

    @Override
    public void run() {
        // data and msg are reset at the start of every run. The callback receives this same list
        // object, so running the task again clears the list it was given.
        data.clear();
        msg = "";
        switch (mloadType) {
            case 65536:
                List<? extends BaseBlockItem> dbData = loadFromDb();
                if (dbData != null) {
                    data.addAll(dbData);
                }
                break;
            case 1:// 从网络加载数据
                loadFromNet();
                break;
            // Type 2 and unknown types add nothing, so the callback gets onFailed with an empty
            // message.
            case 2:
                break;
            default:
                break;
        }
        if (mCallback != null) {
            if (data.size() > 0) {
                mCallback.onSuccess(data);
            } else {
                mCallback.onFailed(msg);
            }
        }
    }

    private List<? extends BaseBlockItem> loadFromDb() {

        return null;
    }

    private void loadFromNet() {
        // The request is made with argument 0; success converts the items to block items,
        // otherwise the server's message is kept for onFailed.
        PullRestoreDiskListResp.DataList dataList = CloudDiskRestoreNetDataHelper.requestDiskList(0);
        if (dataList.isRequestSuccessful()) {
            data.addAll(BlockItemGenerateManager.createRestoreCloudListItems(dataList.getDataList()));
        } else {
            msg = dataList.getErrMsg();
        }
    }
}
