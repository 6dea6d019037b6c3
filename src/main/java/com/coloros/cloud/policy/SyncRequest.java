/*
 * Stores one sync request's settings; apart from module, every field gets its value in
 * SyncRequestBuilder.build, which copies each builder field and sets priority to 0. After
 * construction only syncType and retryTimes can change, through setSyncType and
 * decrementRetryTimes. SyncPolicyManager adds commitTime and executeDelay to find when a queued
 * request is due, and compares retryTimes with SyncConfigManager.getSyncFlags to decide whether a
 * request is still current. The static helpers, isManualSource and hasSourceId test bit fields of
 * a source value.
 */
package com.coloros.cloud.policy;

import java.util.Objects;

/**
 * Sync request holding the configuration for SyncScheduler execution.
 * <p>
 * Contains module identifier, request ID, network type, charging state, timing information,
 * retry count, sync type, request source, account information and extra flags. Constructed
 * via SyncRequestBuilder. Implements equals/hashCode for request deduplication in queue
 * management.
 */
public class SyncRequest {

    private final String module;
    private int requestId;
    private int networkType;
    private boolean charging;

    /** timestamp the request commit. */
    private long commitTime;

    /** delay the execute request. */
    private long executeDelay;
    /**
     * Compared in SyncPolicyManager.isRequestCurrent against the current flags for the same
     * module, sync type and source, so any mismatch marks the request as not current;
     * decrementRetryTimes never leaves it below 0.
     */
    private int retryTimes;
    private int syncType;

    /** low 16 bits hold the action source, the upper bits the source type. */
    private int requestSource;
    private String accountId;
    /**
     * Ignored by equals, hashCode and toString; build always sets it to 0.
     */
    private int priority;
    /**
     * Carried over from the builder but ignored by equals, hashCode and toString.
     */
    private int extraFlags;

    /**
     * The token argument is not used and build passes null; only module is set here, so every
     * other field keeps its default until build assigns it.
     */
    SyncRequest(String module, PrivateToken token) {
        this.module = module;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SyncRequest)) {
            return false;
        }

        SyncRequest other = (SyncRequest) obj;
        // A null module fails here, so such a request equals only itself, through the identity
        // check above.
        if (module == null || !module.equals(other.module)) {
            return false;
        }

        if (requestId != other.requestId) {
            return false;
        }

        if (commitTime != other.commitTime) {
            return false;
        }

        //when actionTime or sourcetype is different, regard the two requests as different.
        if (executeDelay != other.executeDelay) {
            return false;
        }

        if (networkType != other.networkType) {
            return false;
        }

        if (charging != other.charging) {
            return false;
        }

        if (retryTimes != other.retryTimes) {
            return false;
        }

        if (syncType != other.syncType) {
            return false;
        }

        if (requestSource != other.requestSource) {
            return false;
        }

        // accountId breaks equality only when both sides are non-null and differ; a null accountId
        // on either side matches any value.
        if (accountId != null && other.accountId != null && !accountId.equals(other.accountId)) {
            return false;
        }

        return true;
    }

    public int getNetworkType() {
        return networkType;
    }

    @Override
    public int hashCode() {
        // Hashes only module, requestId and commitTime, each of which equals also compares, so
        // equal requests always hash alike while requests differing only in other fields share a
        // hash.
        return Objects.hash(module, requestId, commitTime);
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public int getPriority() {
        return priority;
    }

    public int getRequestSource() {
        return requestSource;
    }

    public int getSyncType() {
        return syncType;
    }

    public int getExtraFlags() {
        return extraFlags;
    }

    /**
     * True when the bits above the low 16 equal 131072 (0x20000); for example 131077 masks to
     * 0x20000 and counts as manual, while 196608 (0x30000) does not.
     */
    public boolean isManualSource() {
        return (requestSource & ~0xffff) == 131072;
    }

    /**
     * True when the low 16 bits are non-zero; 131077 has low bits 5 and passes, while 131072 has
     * none and fails.
     */
    public boolean hasSourceId() {
        return (requestSource & 0xffff) != 0;
    }

    @Override
    public String toString() {
        // Lists every field except priority and extraFlags.
        return new StringBuffer("SyncRequest: ").append("Module: [").append(module).append("], ")
                .append("Id: [").append(requestId).append("], ")
                .append("NetworkType: [").append(networkType).append("], ")
                .append("Charging: [").append(charging).append("], ")
                .append("CommitTime: [").append(commitTime).append("], ")
                .append("ExecuteDelay: [").append(executeDelay).append("], ")
                .append("RetryTimes: [").append(retryTimes).append("], ")
                .append("SyncType: [").append(syncType).append("], ")
                .append("requestSource: [").append(requestSource).append("], ")
                .append("accountId: [").append(accountId).append("]")
                .toString();
    }

    public long getCommitTime() {
        return commitTime;
    }

    public long getExecuteDelay() {
        return executeDelay;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getModule() {
        return module;
    }

    public boolean isCharging() {
        return charging;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }

    /**
     * Clamps at 0: from 0 the decrement gives -1, which is then reset to 0.
     */
    public void decrementRetryTimes() {
        retryTimes --;
        if (retryTimes < 0) {
            retryTimes = 0;
        }
    }

    /**
     * Accepts exactly 1114112 (0x110000), or any value whose bits above the low 16 equal 65536
     * (0x10000), such as 65539; 131072 fails both tests.
     */
    public static boolean isValidSourceType(int sourceType) {
        return 1114112 == sourceType || ((sourceType & ~0xffff) == 65536);
    }

    /**
     * Same bit test as isManualSource, applied to a raw source value before any request exists.
     */
    public static boolean isManualSourceType(int sourceType) {
        return (sourceType & ~0xffff) == 131072;
    }

    /**
     * A {@code SyncRequest} builder which constructs a sync request.
     */
    public static class SyncRequestBuilder {
        private final String module;
        /**
         * Any field whose setter is never called stays 0, false or null in the built request.
         */
        private int requestId;
        private int networkType;
        private boolean charging;
        private long commitTime;

        /** delay to execute request action.*/
        private long executeDelay;
        private int retryTimes;
        private int syncType;
        private int requestSource;
        private String accountId;
        private int extraFlags;

        public SyncRequestBuilder(String module) {
            this.module = module;
        }
        public SyncRequestBuilder setRequestId(int requestId) {
            this.requestId = requestId;
            return this;
        }

        public SyncRequestBuilder setExecuteDelay(long executeDelay) {
            this.executeDelay = executeDelay;
            return this;
        }
        public SyncRequestBuilder setNetworkType(int value) {
            this.networkType = value;
            return this;
        }
        public SyncRequestBuilder setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
            return this;
        }

        public SyncRequestBuilder setRequestSource(int requestSource) {
            this.requestSource = requestSource;
            return this;
        }

        public SyncRequestBuilder setSyncType(int syncType) {
            this.syncType = syncType;
            return this;
        }

        public SyncRequestBuilder setCommitTime(long commitTime) {
            this.commitTime = commitTime;
            return this;
        }

        public SyncRequestBuilder setExtraFlags(int extraFlags) {
            this.extraFlags = extraFlags;
            return this;
        }

        public SyncRequestBuilder setCharging(boolean value) {
            this.charging = value;
            return this;
        }

        public SyncRequestBuilder setAccountId(String value) {
            this.accountId = value;
            return this;
        }

        /**
         * Each call returns a new request, so setter calls made afterwards do not change requests
         * already built.
         */
        public SyncRequest build() {
            SyncRequest cloudTask = new SyncRequest(this.module, null);
            cloudTask.requestId = this.requestId;
            cloudTask.commitTime = this.commitTime;
            cloudTask.executeDelay = this.executeDelay;
            cloudTask.networkType = this.networkType;
            cloudTask.charging = this.charging;
            cloudTask.retryTimes = this.retryTimes;
            cloudTask.syncType = this.syncType;
            cloudTask.requestSource = this.requestSource;
            cloudTask.accountId = this.accountId;
            cloudTask.priority = 0;
            cloudTask.extraFlags = this.extraFlags;

            return cloudTask;
        }
    }
}
