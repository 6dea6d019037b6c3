/*
 * Bundles a ResponseInfo with a raw byte body and an optional extra string; the two-argument
 * constructor leaves extra null, and the no-argument one leaves all three null until they are set.
 */
package com.coloros.cloud.syncfile;

import app.upload.response.ResponseInfo;

public class SyncResponse {
    private byte[] body;
    private String extra;
    private ResponseInfo responseInfo;

    public SyncResponse() {
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public byte[] getBody() {
        return this.body;
    }

    public ResponseInfo getResponseInfo() {
        return this.responseInfo;
    }

    public SyncResponse(ResponseInfo info, byte[] bytes) {
        this.responseInfo = info;
        this.body = bytes;
        this.extra = null;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extraVal) {
        this.extra = extraVal;
    }
}
