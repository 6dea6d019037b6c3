/*
 * Pairs a ResponseInfo with a raw byte body. getHeader and getResult, like setHeader and
 * setResult, read and write the same field. The body is set only through the constructor.
 */
package com.oppo.ocloud.clouddisk;

import app.upload.response.ResponseInfo;

public class SyncPayload {

    public SyncPayload() {

    }

    private ResponseInfo header;

    private byte[] body;

    public void setHeader(ResponseInfo header) {
        this.header = header;
    }

    public ResponseInfo getHeader() {
        return header;
    }

    public SyncPayload(ResponseInfo header, byte[] body) {
        this.header = header;
        this.body = body;
    }

    public ResponseInfo getResult() {
        return header;
    }

    public void setResult(ResponseInfo result) {
        this.header = result;
    }

    public byte[] getBody() {
        return body;
    }
}
