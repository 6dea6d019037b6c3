/*
 * Server response for sync directory settings: BaseResponse fields plus a Data payload with a
 * config version, an update flag, server time and directory entries as string maps.
 */
package com.coloros.cloud.directoryconfig;

import com.coloros.cloud.protocol.BaseResponse;

import java.util.List;
import java.util.Map;

public class DirectoryResult extends BaseResponse {
    /**
     * Null until set or filled from the response.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Appends Data's own text after the JSON of this object; a null data adds "null".
        return com.android.ex.chips.util.CloudUtils.toJson(this) + data;
    }

    /**
     * Non-static inner class, so each Data instance belongs to an enclosing DirectoryResult.
     */
    public class Data {
        /**
         * 配置版本号
         */
        private long configVersion;
        /**
         * 是否有更新。true-有，false-没有
         */
        private boolean isNew;
        /**
         * 服务器当前时间
         */
        private long serverTime;
        /**
         * 配置文档
         */
        private List<Map<String, String>> syncDir;

        public long getConfigVersion() {
            return configVersion;
        }

        public long getServerTime() {
            return serverTime;
        }

        public List<Map<String, String>> getSyncDir() {
            return syncDir;
        }

        public boolean isNew() {
            return isNew;
        }

        public void setConfigVersion(long configVersion) {
            this.configVersion = configVersion;
        }

        /**
         * Setter for the isNew flag, read back through isNew().
         */
        public void setIsNew(boolean isNew) {
            this.isNew = isNew;
        }

        public void setServerTime(long serverTime) {
            this.serverTime = serverTime;
        }

        public void setSyncDir(List<Map<String, String>> syncDir) {
            this.syncDir = syncDir;
        }

        @Override
        public String toString() {
            // Builds text like " configVersion:3,isNew:true,syncDir:[...],serverTime:..." with the
            // leading space kept.
            return new StringBuilder(" configVersion:").append(configVersion)
                    .append(",isNew:").append(isNew)
                    .append(",syncDir:").append(syncDir)
                    .append(",serverTime:").append(serverTime).toString();
        }
    }
}
