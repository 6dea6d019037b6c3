package com.oppo.statistics.data;

/**
 * A record of the older statistics API; the data type tells the kind (1 app start, 9 common
 * event, 12 debug flag).
 */
public interface StatisticBean {
    int getDataType();
}
