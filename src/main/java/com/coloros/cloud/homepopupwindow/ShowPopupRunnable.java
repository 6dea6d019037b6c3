/*
 * Main-thread step that turns the downloaded image file into its absolute path and passes it, with
 * the cover id, link and app type, to the callback held by the RequestPopupTask that posted it.
 */
package com.coloros.cloud.homepopupwindow;

import com.coloros.cloud.util.LogUtil2;

import java.io.File;

class ShowPopupRunnable implements Runnable {
    private static final String TAG = "HomePopupWindowHelper";

    final RequestPopupTask helper;
    final File imageFile;
    final String coverId;
    final String linkUrl;
    final String appType;

    ShowPopupRunnable(RequestPopupTask helper,
                      File imageFile,
                      String coverId,
                      String linkUrl,
                      String appType) {
        this.helper = helper;
        this.imageFile = imageFile;
        this.coverId = coverId;
        this.linkUrl = linkUrl;
        this.appType = appType;
    }

    @Override
    public void run() {
        //下载弹框成功，开始显示弹框
        String imgPath = imageFile.getAbsolutePath();
        LogUtil2.debug(TAG, "path:" + imgPath);
        // helper.callback is non-null here, since RequestPopupTask posts this only after checking
        // it.
        helper.callback.onPopupPrepared(coverId, imgPath, linkUrl, appType);
    }
};
