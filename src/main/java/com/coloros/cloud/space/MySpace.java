/*
 * Holds the server's reply to a query about the user's cloud space. BaseResponse supplies the
 * response code, and the nested Data holds six long counters for album, backup and other usage,
 * together with free, used and total space. The code does not relate these counters to each other,
 * so nothing here makes used plus free equal total.
 */
package com.coloros.cloud.space;

import com.coloros.cloud.protocol.BaseResponse;

public class MySpace extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * This is true only when the response code is exactly 403. Every other code, including other
     * error codes, gives false.
     */
    public boolean isTokenInvalid() {
        return getCode() == 403;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so each Data is bound to an enclosing MySpace object.
     * Every field defaults to 0 until a setter assigns it.
     */
    public class Data {

        private long album;
        private long backup;
        private long other;
        private long freeSpace;
        private long usedSpace;
        private long totalSpace;

        public long getAlbum() {
            return album;
        }

        public long getBackup() {
            return backup;
        }

        public long getFreeSpace() {
            return freeSpace;
        }

        public long getOther() {
            return other;
        }

        public long getTotalSpace() {
            return totalSpace;
        }

        public long getUsedSpace() {
            return usedSpace;
        }

        public void setAlbum(long album) {
            this.album = album;
        }

        public void setBackup(long backup) {
            this.backup = backup;
        }

        public void setFreeSpace(long freeSpace) {
            this.freeSpace = freeSpace;
        }

        public void setOther(long other) {
            this.other = other;
        }

        public void setTotalSpace(long totalSpace) {
            this.totalSpace = totalSpace;
        }

        public void setUsedSpace(long usedSpace) {
            this.usedSpace = usedSpace;
        }
    }
}
