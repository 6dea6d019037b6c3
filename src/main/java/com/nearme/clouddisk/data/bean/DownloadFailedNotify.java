/*
 * Event object naming the file whose share or operation download failed.
 */
package com.nearme.clouddisk.data.bean;

public class DownloadFailedNotify {
    /**
     * 分享、操作下载失败时，告知用户哪个下载失败
     */
    public String mFilename;
}
