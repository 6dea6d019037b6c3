/*
 * Lets a running download be cancelled: each isCancelled call passes the downloader's current
 * fileParams and the request's type to CancelUtil.shouldCancel.
 */
package com.oppo.ocloud.clouddisk;

import app.upload.response.UploadCancelChecker;

/**
 * 下载文件相关的取消事件处理类，根据文件信息和请求主体来判断下载请求是否需要取消.
 */
class DownloadCancelChecker implements UploadCancelChecker {
    final FileDownloader downloader;
    final SyncInfo request;

    DownloadCancelChecker(FileDownloader downloader, SyncInfo request) {
        this.downloader = downloader;
        this.request = request;
    }

    @Override
    public boolean isCancelled() {
        return CancelUtil.shouldCancel(downloader.fileParams, request.getType());
    }
}
