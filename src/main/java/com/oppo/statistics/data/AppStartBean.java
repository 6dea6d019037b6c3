/*
 * Carries an app start time as a string, reported as data type 1, with a one-line log form.
 */
package com.oppo.statistics.data;

import text.LogHelper;

public class AppStartBean implements StatisticBean {
    /**
     * Starts as "0", but the only constructor overwrites it with its argument.
     */
    private String mTime = "0";

    public AppStartBean(String time) {
        mTime = time;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = LogHelper.newBuilder("loginTime is :");
        stringBuilder.append(getTime()).append("\n");
        return stringBuilder.toString();
    }

    @Override
    public int getDataType() {
        return 1;
    }
}
