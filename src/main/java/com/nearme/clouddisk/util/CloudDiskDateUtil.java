package com.nearme.clouddisk.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Dates of the file lists in the user's date format, optionally followed by the time.
 */
public class CloudDiskDateUtil {

    private final Context mContext;

    public CloudDiskDateUtil(Context context) {
        mContext = context;
    }

    public String getYMDDate(Date date, boolean withTime) {
        String day = DateFormat.getDateFormat(mContext).format(date);
        if (!withTime) {
            return day;
        }
        return day + " " + DateFormat.getTimeFormat(mContext).format(date);
    }
}
