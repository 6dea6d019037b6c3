package com.oppo.ocloud.album.cluster;

import com.coloros.cloud.protocol.BaseResponse;

/**
 * Response to one uploaded page of a cluster trigger request; its Data carries the session id
 * that the next page is sent with.
 */
public class ReqTriggerClusterResult extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String reqSessionId;

        public String getReqSessionId() {
            return reqSessionId;
        }

        @Override
        public String toString() {
            return "Data{reqSessionId=" + reqSessionId + "}";
        }
    }

    @Override
    public String toString() {
        return "ReqTriggerClusterResult{data=" + data + "}";
    }
}
