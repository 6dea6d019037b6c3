/*
 * Keeps a process-wide list of pending SyncRequests without duplicates, where two requests count
 * as equal when their module, flags, network type, charging state, retry count, sync type, source
 * and account match. put adds a request only when no equivalent one is stored; isCached answers
 * the same test. evictExpired drops entries whose run time has passed by more than a minute. Each
 * public method is synchronized on the class, so the list is only touched under that one lock.
 */
package com.coloros.cloud.util;

import com.coloros.cloud.policy.SyncRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Policy cache
 *
 */
public class PolicyCache {
    private static List<SyncRequest> policies = new ArrayList<>();

    /**
     * Grace period after the scheduled run time. For example, commitTime 1,000,000 with
     * executeDelay 5,000 expires once the current time is past 1,065,000.
     */
    private static long expirationMillis = 60 * 1000L;

    /**
     * 数据是否存在缓存中
     *
     * @param requestToAdd SyncRequest
     * @return boolean
     */
    public synchronized static boolean isCached(SyncRequest requestToAdd) {
        return containsEquivalent(requestToAdd);
    }

    /**
     * 缓存任务策略
     *
     * @param requestToAdd SyncRequest
     */
    public synchronized static void put(SyncRequest requestToAdd) {
        if (!containsEquivalent(requestToAdd)) {
            policies.add(requestToAdd);
        }
    }

    /**
     * 移除缓存任务策略（数据被取走）
     *
     * @param requestToRemove SyncRequest
     */
    public synchronized static void remove(SyncRequest requestToRemove) {
        if (isCached(requestToRemove)) {
            // The test matches by equivalence, but List.remove uses equals, so an equivalent yet
            // distinct object is removed only if SyncRequest's equals matches it.
            policies.remove(requestToRemove);
        }
    }

    /**
     * 判断是否包含等效
     *
     * @param request SyncRequest
     * @return boolean
     */
    private static boolean containsEquivalent(SyncRequest request) {
        if (null == request) {
            return false;
        }
        if (policies.isEmpty()) {
            return false;
        }
        for (SyncRequest other : policies) {
            // Stored requests need a non-null module, because getModule() of the stored entry is
            // dereferenced.
            if (!other.getModule()
                      .equals(request.getModule())) {
                continue;
            }
            if (other.getExtraFlags() != request.getExtraFlags()) {
                continue;
            }
            if (other.getNetworkType() != request.getNetworkType()) {
                continue;
            }
            if (other.isCharging() != request.isCharging()) {
                continue;
            }
            if (other.getRetryTimes() != request.getRetryTimes()) {
                continue;
            }
            if (other.getSyncType() != request.getSyncType()) {
                continue;
            }
            if (other.getRequestSource() != request.getRequestSource()) {
                continue;
            }
            String sOldAccountId = other.getAccountId();
            String sNewAccountId = request.getAccountId();
            // Account ids are compared only when both are set; a null id on either side counts as
            // a match.
            if (null != sOldAccountId && null != sNewAccountId) {
                if (!sOldAccountId.equals(sNewAccountId)) {
                    continue;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 过期移除
     */
    public synchronized static void evictExpired() {
        Iterator<SyncRequest> iterator = policies.iterator();
        long currentTime = System.currentTimeMillis();
        while (iterator.hasNext()) {
            SyncRequest request = iterator.next();
            long expirationTime = request.getCommitTime() + request.getExecuteDelay() + expirationMillis;
            // Strict comparison: an entry whose expiry equals the current time is kept until the
            // next call.
            if (expirationTime < currentTime) {
                iterator.remove();
            }
        }
    }
}
