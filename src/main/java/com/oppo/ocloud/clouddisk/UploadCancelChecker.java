package com.oppo.ocloud.clouddisk;


/**
 * 上传文件取消检查器，通过文件参数和请求主体来判断,文件是否要取消.
 */
class UploadCancelChecker implements app.upload.response.UploadCancelChecker {
    final SmallFileUploader uploader;
    final SyncInfo request;

    UploadCancelChecker(SmallFileUploader uploader, SyncInfo request) {
        this.uploader = uploader;
        this.request = request;
    }

    @Override
    public boolean isCancelled() {
        // Reads uploader.params on every check, so it follows the uploader's current file.
        return CancelUtil.shouldCancel(uploader.params, request.getType());
    }
}
