package com.nearme.clouddisk.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Localised date texts for photo details: month and day, or year, month and day. abbrevMonth
 * shortens the month name.
 */
public class ColorDateUtils {
    private final Context context;

    public ColorDateUtils(Context context) {
        this.context = context;
    }

    public String getMDDate(Date date, boolean abbrevMonth) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
        return DateUtils.formatDateTime(context, date.getTime(), abbrevMonth ? flags | DateUtils.FORMAT_ABBREV_MONTH : flags);
    }

    public String getYMDDate(Date date, boolean abbrevMonth) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        return DateUtils.formatDateTime(context, date.getTime(), abbrevMonth ? flags | DateUtils.FORMAT_ABBREV_MONTH : flags);
    }
}
