package com.oppo.ocloud.clouddisk;

/**
 * Pairs a response header with its raw body. The body array is kept as passed in, not copied.
 */
public class SyncPayload {

    public SyncPayload() {

    }

    private ApiResponse header;

    private byte[] body;

    public void setHeader(ApiResponse header) {
        this.header = header;
    }

    public ApiResponse getHeader() {
        return header;
    }

    public SyncPayload(ApiResponse header, byte[] body) {
        this.header = header;
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }
}
