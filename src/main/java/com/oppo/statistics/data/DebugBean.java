/*
 * Wraps one boolean debug flag as a statistic item of data type 12, with a two-line log form that
 * shows the type and the flag.
 */
package com.oppo.statistics.data;

import text.LogHelper;

public class DebugBean implements StatisticBean {
    /**
     * Starts false, but the only constructor always sets it from its argument.
     */
    private boolean mFlag = false;

    public boolean getFlag() {
        return mFlag;
    }

    public void setFlag(boolean flag) {
        mFlag = flag;
    }

    public DebugBean(boolean flag) {
        mFlag = flag;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = LogHelper.newBuilder("type is :");
        stringBuilder.append(getDataType()).append("\n");
        stringBuilder.append("flag is :").append(getFlag()).append("\n");
        return stringBuilder.toString();
    }

    @Override
    public int getDataType() {
        return 12;
    }
}
