/*
 * Upload result type whose constructor takes a key string and a ResponseInfo.
 */
package com.coloros.cloud.share.model;

import app.upload.response.ResponseInfo;

public class UploadResult {
    public UploadResult(String Key, ResponseInfo info) {
    }
}
