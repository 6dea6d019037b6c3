package com.coloros.cloud.sdk.stream;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式备份服务接口方法对外开放
 */
public interface IStreamSyncCloudCall {
    /**
     * 批量获取上传文件列表
     *
     * @param baseTime 起始时间
     * @param limitNum 最大获取个数
     * @return 获取的上传文件列表
     */
    List<StreamSyncFileParams> getBatchUploadFiles(long baseTime, int limitNum);

    /**
     * 批量获取下载文件列表
     *
     * @param baseTime 起始时间
     * @param limitNum 最大获取个数
     * @return 获取的下载文件列表
     */
    List<StreamSyncFileParams> getBatchDownloadFiles(long baseTime, int limitNum);

    /**
     * 文件下载进度变化接口
     *
     * @param download    模块下载文件
     * @param currentSize 当前进度
     */
    void onDownloadProgress(StreamSyncFileParams download, long currentSize);

    /**
     * 文件上传进度变化接口
     *
     * @param upload      模块文件
     * @param currentSize 当前长度
     */
    void onUploadProgress(StreamSyncFileParams upload, long currentSize);

    /**
     * 批量上传结束回调接口，携带结果
     *
     * @param uploads 上传文件结果
     */
    void onBatchUploadResults(ArrayList<StreamSyncFileParams> uploads);

    /**
     * 下载结果回调
     *
     * @param download 下载文件结果
     */
    void onDownloadResult(StreamSyncFileParams download);

    /**
     * 上传结果回调
     *
     * @param upload 上传文件结果
     */
    void onUploadResult(StreamSyncFileParams upload);

    /**
     * 批量下载结束回调接口，携带结果
     *
     * @param donwloads 下载文件结果
     */
    void onBatchDownloadResults(ArrayList<StreamSyncFileParams> donwloads);

    /**
     * 前台下载进度
     *
     * @param downloadFile  下载文件
     * @param transfferSize 下载进度
     */
    void onForegroundDownloadProgress(StreamSyncFileParams downloadFile, long transfferSize);

    /**
     * 前台下载结果
     *
     * @param downloadFile 下载文件
     */
    void onForegroundDownloadResult(StreamSyncFileParams downloadFile);

    /**
     * 同步进度更新
     *
     * @param isProgressBar 是否有进度条
     * @param isUpload      是否是上传
     * @param proportion    进度
     */
    void updateSyncState(boolean isProgressBar, boolean isUpload, int proportion);
}
