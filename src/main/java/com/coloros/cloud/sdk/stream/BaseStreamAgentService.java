/*
 * Base class for a stream-sync agent service: subclasses implement the IStreamSyncCloudCall
 * callbacks to supply batches of files to upload and download and to receive progress and results,
 * while initHandler builds the handler this service inherits from AgentService.
 */
package com.coloros.cloud.sdk.stream;

import com.coloros.cloud.sdk.AgentService;

import java.util.ArrayList;

/**
 * 流式同步服务基类，使用流式同步的应用继承此类，并实现抽象方法
 */
public abstract class BaseStreamAgentService extends AgentService implements IStreamSyncCloudCall {

    private final static String TAG = "BaseStreamAgentService";

    @Override
    protected void initHandler() {
        // One StreamWorkHandler sits on the looper of each of the two inherited threads, and both
        // are given this service.
        StreamWorkHandler asyncHandler = new StreamWorkHandler(this, mAsyncThread.getLooper());
        StreamWorkHandler syncHandler = new StreamWorkHandler(this, mSyncThread.getLooper());
        // The MessengerHandler runs on the main looper, holds both work handlers and replaces the
        // inherited mHandler.
        mHandler = new MessengerHandler(this, getMainLooper(), asyncHandler, syncHandler);
    }

    /**
     * The return type narrows the interface's List to ArrayList, so subclasses must return that
     * concrete type.
     */
    @Override
    public abstract ArrayList<StreamSyncFileParams> getBatchDownloadFiles(long sinceVersion, int syncType);

    @Override
    public abstract ArrayList<StreamSyncFileParams> getBatchUploadFiles(long sinceVersion, int syncType);

    @Override
    abstract public void onDownloadProgress(StreamSyncFileParams download, long currentSize);

    @Override
    abstract public void onUploadProgress(StreamSyncFileParams upload, long currentSize);

    @Override
    public abstract void onBatchDownloadResults(ArrayList<StreamSyncFileParams> donwloads);

    @Override
    public abstract void onBatchUploadResults(ArrayList<StreamSyncFileParams> uploads);

    @Override
    public abstract void onForegroundDownloadProgress(StreamSyncFileParams downloadFile, long currentSize);

    @Override
    public abstract void onForegroundDownloadResult(StreamSyncFileParams downloadFile);

    @Override
    public abstract void updateSyncState(boolean isProgressBar, boolean showProgressBar, int progress);

    @Override
    public abstract void onDownloadResult(StreamSyncFileParams download);

    @Override
    public abstract void onUploadResult(StreamSyncFileParams upload);
}
