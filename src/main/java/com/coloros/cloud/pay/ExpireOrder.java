package com.coloros.cloud.pay;

import com.coloros.cloud.protocol.BaseResponse;

/**
 * The server's text about an order whose space runs out or has run out; PayPushHandler shows
 * its content in a dialog.
 */
public class ExpireOrder extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String content;

        public String getContent() {
            return content;
        }
    }

    @Override
    public String toString() {
        return "ExpireOrder{code=" + getCode() + ", content=" + (data == null ? null : data.content) + "}";
    }
}
