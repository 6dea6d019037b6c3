/*
 * Handles a change of the date picker. The picker index is turned into a Date. With touch
 * exploration on, that date is formatted into dateText and announced together with the stored
 * half-day, hour and minute text. The date's month, day and year are then copied into the shared
 * calendar before listeners are notified. A null date ends the method with no change and no
 * notification.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.os.Build;

import text.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The picker value is an index that getDateAt turns into a date. Its month, day and year are
 * copied into the picker's calendar.
 */
class DateChangeListener
        implements NearNumberPicker.OnValueChangeListener {
    final NearDateTimePicker dateTimePicker;
    DateChangeListener(NearDateTimePicker dateTimePicker) {
        this.dateTimePicker = dateTimePicker;
    }
    @Override
    public void onValueChanged(NearNumberPicker picker,
                              int oldVal, int newVal) {
        
        Date cur = dateTimePicker.getDateAt(picker.getValue());
        if (cur != null && dateTimePicker.accessibilityManager != null && dateTimePicker.accessibilityManager.isEnabled() && dateTimePicker.accessibilityManager.isTouchExplorationEnabled()) {
            if (Locale.getDefault().getLanguage().equals("zh")) {
                // For the zh language, dateSeparator is placed right after the day, ahead of the
                // space and weekday.
                dateTimePicker.dateText = (new SimpleDateFormat(LogHelper.concat(LogHelper.builder("MMM dd"), dateTimePicker.dateSeparator, " E"))).format(cur);
            } else {
                dateTimePicker.dateText = (new SimpleDateFormat("MMM dd E")).format(cur);
            }
            int sdkVersion = Build.VERSION.SDK_INT;
            String text;
            // In 12-hour view the half-day text sits between the date and the hour; in 24-hour
            // view it is left out.
            if (!dateTimePicker.is24HourView()) {
                text = dateTimePicker.dateText + dateTimePicker.amPmText + dateTimePicker.hourText + " " + dateTimePicker.minuteText;
            } else {
                text = dateTimePicker.dateText + dateTimePicker.hourText + " " + dateTimePicker.minuteText;
            }
            dateTimePicker.announceForAccessibility(text);
        }
        if (null != cur ) {

        // Date.getMonth is zero-based like Calendar.MONTH, so it is copied without adjustment.
        dateTimePicker.calendar.set(Calendar.MONTH, cur.getMonth());
        dateTimePicker.calendar.set(Calendar.DATE, cur.getDate());
        // Date.getYear counts years from 1900, so 1900 is added back to get the calendar year.
        dateTimePicker.calendar.set(Calendar.YEAR, cur.getYear() + 1900);
        }else {
            return;
        }
        NearDateTimePicker.notifyDateTimeChanged(dateTimePicker);
    }
}
