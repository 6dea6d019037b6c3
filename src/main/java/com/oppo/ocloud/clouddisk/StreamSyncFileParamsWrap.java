package com.oppo.ocloud.clouddisk;

import android.net.Uri;
import android.text.TextUtils;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

/**
 * The parameters of one running transfer, built from its row, with the task that runs it and the
 * action to run when the transfer is reset from the transfer list.
 */
public class StreamSyncFileParamsWrap extends StreamSyncFileParams {
    private final transient Object mTask;
    private final transient Object mRunnable;

    public StreamSyncFileParamsWrap(SyncInfo info, Object task, Runnable runnable) {
        super(info.getModule(), info.getFilePath(), info.getCachePath(), info.getTotalBytes(), info.getFileId(),
                info.getPriority(), 0, info.getMd5(), info.getExtraInfo(), null,
                TextUtils.isEmpty(info.getFilePathUri()) ? null : Uri.parse(info.getFilePathUri()),
                TextUtils.isEmpty(info.getCachePathUri()) ? null : Uri.parse(info.getCachePathUri()));
        setSyncType(info.getType());
        mTask = task;
        mRunnable = runnable;
    }

    public Object getTask() {
        return mTask;
    }

    public Object getRunnable() {
        return mRunnable;
    }
}
