/*
 * Handles a change of the AM/PM picker. The new index is stored on the shared NearDateTimePicker
 * and written to the calendar's AM_PM field. In 12-hour view with touch exploration on, the full
 * date and time is announced. Listeners are then notified.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.os.Build;

import java.util.Calendar;

/**
 * A picker value of 0 or 1 lines up with Calendar.AM and Calendar.PM. It is written into the
 * calendar of its NearDateTimePicker.
 */
class AmPmChangeListener
        implements NearNumberPicker.OnValueChangeListener {
    final NearDateTimePicker dateTimePicker;
    AmPmChangeListener(NearDateTimePicker dateTimePicker) {
        this.dateTimePicker = dateTimePicker;
    }
    @Override
    public void onValueChanged(NearNumberPicker picker,
                              int oldVal, int newVal) {
        // The hour listener reads amPmIndex to decide whether 12 is added to picker hours, so it
        // must match the AM/PM picker.
        dateTimePicker.amPmIndex = picker.getValue();
        dateTimePicker.calendar.set(Calendar.AM_PM, picker.getValue());
        if (!dateTimePicker.is24HourView() && dateTimePicker.accessibilityManager != null && dateTimePicker.accessibilityManager.isEnabled() && dateTimePicker.accessibilityManager.isTouchExplorationEnabled()) {
            int sdkVersion = Build.VERSION.SDK_INT;
            // amPmText is refreshed only here, and the date, hour and minute listeners reuse it in
            // their own announcements.
            dateTimePicker.amPmText = dateTimePicker.amPmStrings[dateTimePicker.amPmIndex];
            String text = dateTimePicker.dateText + dateTimePicker.amPmText + dateTimePicker.hourText + " " + dateTimePicker.minuteText;
            dateTimePicker.announceForAccessibility(text);
        }
        NearDateTimePicker.notifyDateTimeChanged(dateTimePicker);
    }
}
