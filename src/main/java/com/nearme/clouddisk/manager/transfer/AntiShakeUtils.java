/*
 * Debounces repeated actions per key: each accepted call stores its time for that key, and a call
 * for the same key within one second returns true. All keys are dropped once more than a second
 * passes between any two calls.
 */
package com.nearme.clouddisk.manager.transfer;

import android.text.TextUtils;

import java.util.HashMap;

public class AntiShakeUtils {

    private static HashMap<String, Long> mRunCache = new HashMap<>();
    private static long mLastRunningMillis;
    private static final long INTERNAL_TIME = 1 * 1000;

    /**
     * 判断一定时间内用户是否快速多次触发同一个操作
     */
    public static boolean isFastRunAgain(String key) {

        if (TextUtils.isEmpty(key)) {
            return false;
        }

        long currentMillis = System.currentTimeMillis();
        if (!mRunCache.isEmpty() && (Math.abs(currentMillis - mLastRunningMillis) > INTERNAL_TIME)) {
            mRunCache.clear();
        }

        Long start = mRunCache.get(key);
        if (start == null) {
            start = (long) 0;
        }

        // A key with no entry starts at 0, so the interval is the whole current time and the call
        // is accepted. A rejected call moves mLastRunningMillis but keeps the key's stored time.
        long intervalMillis = Math.abs(currentMillis - start);
        mLastRunningMillis = currentMillis;
        if (intervalMillis < INTERNAL_TIME) {
            return true;
        }

        mRunCache.put(key, currentMillis);
        return false;
    }
}
