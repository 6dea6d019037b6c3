/*
 * Wraps the client configuration that the server returns under the data key: a refresh interval
 * and four batch sizes, for force delete, recovery, delete and move. Both the wrapper and the
 * config expose getters only, so their values come solely from deserialization, and any key
 * missing from the JSON leaves its field at 0.
 */
package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;

public class ClientConfigResp extends BaseResp {

    @SerializedName("data")
    private ClientConfig data;

    public ClientConfig getData() {
        return data;
    }

    public static class ClientConfig {

        /**
         * 接口调用间隔
         */
        @SerializedName("requestRefreshInterval")
        private long requestRefreshInterval;

        /**
         * 一次彻底删除的数量 batchForceDeleteSize
         */
        @SerializedName("batchForceDeleteSize")
        private int batchForceDeleteSize;

        /**
         * 一次还原的数量 batchRecoverySize
         */
        @SerializedName("batchRecoverySize")
        private int batchRecoverySize;

        /**
         * 一次批量删除数量 batchDeleteSize
         */
        @SerializedName("batchDeleteSize")
        private int batchDeleteSize;

        /**
         * 一次批量移动数量 batchShiftSize
         */
        @SerializedName("batchShiftSize")
        private int batchShiftSize;

        public int getBatchDeleteSize() {
            return batchDeleteSize;
        }

        public int getBatchForceDeleteSize() {
            return batchForceDeleteSize;
        }

        public int getBatchRecoverySize() {
            return batchRecoverySize;
        }

        public int getBatchShiftSize() {
            return batchShiftSize;
        }

        /**
         * Returned as the raw long from the requestRefreshInterval key, with no unit conversion.
         */
        public long getRequestRefreshInterval() {
            return requestRefreshInterval;
        }

    }

}
