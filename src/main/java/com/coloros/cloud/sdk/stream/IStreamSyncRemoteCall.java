package com.coloros.cloud.sdk.stream;

import java.util.List;

/**
 * 流式同步远程调用接口
 */
public interface IStreamSyncRemoteCall {
    /**
     * 判断是否支持某功能
     *
     * @param capability 功能标识
     */
    boolean isSupported(String capability);

    /**
     * 恢复
     */
    boolean recovery();

    /**
     * 备份
     */
    boolean backup();

    /**
     * 是否已登录
     */
    boolean isLogin();

    /**
     * 前台下载文件
     *
     * @param downloadFiles 下载文件的队列
     */
    boolean downloadForegroundFiles(List<StreamSyncFileParams> downloadFiles);

    /**
     * 取消下载文件的队列
     *
     * @param downloadFiles 下载文件的队列
     */
    boolean cancelDownloadFiles(List<StreamSyncFileParams> downloadFiles);

    /**
     * 登录账号
     */
    void login();

    /**
     * 登出账号
     */
    void resign();
}
