/*
 * Handles a change of the minute picker. The picker value becomes the calendar's MINUTE field,
 * scaled by five when minuteStepEnabled is set. With touch exploration on, minuteText is refreshed
 * and announced with the stored date, half-day and hour text. Listeners are notified after the
 * calendar is updated.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.os.Build;

import java.util.Calendar;

/**
 * Writes the chosen minute into the calendar of its NearDateTimePicker.
 */
class MinuteChangeListener
        implements NearNumberPicker.OnValueChangeListener {
    final NearDateTimePicker dateTimePicker;
    MinuteChangeListener(NearDateTimePicker dateTimePicker) {
        this.dateTimePicker = dateTimePicker;
    }
    @Override
    public void onValueChanged(NearNumberPicker picker,
                              int oldVal, int newVal) {
        if (dateTimePicker.minuteStepEnabled) {
            // With steps on, each picker value is a five-minute slot, so value 7 sets minute 35
            // and value 11 sets minute 55.
            dateTimePicker.calendar.set(Calendar.MINUTE, picker.getValue() * 5);
        } else {
            dateTimePicker.calendar.set(Calendar.MINUTE, picker.getValue());
        }
        if (dateTimePicker.accessibilityManager != null && dateTimePicker.accessibilityManager.isEnabled() && dateTimePicker.accessibilityManager.isTouchExplorationEnabled()) {
            int sdkVersion = Build.VERSION.SDK_INT;
            // minuteText must use the same scaling as the calendar so the spoken minute matches
            // the stored one.
            dateTimePicker.minuteText = dateTimePicker.minuteStepEnabled ? dateTimePicker.minutePicker.getValue() * 5 : dateTimePicker.minutePicker.getValue();
            String text;
            if (!dateTimePicker.is24HourView()) {
                text = dateTimePicker.dateText + dateTimePicker.amPmText + dateTimePicker.hourText + " " + dateTimePicker.minuteText;
            } else {
                text = dateTimePicker.dateText + dateTimePicker.hourText + " " + dateTimePicker.minuteText;
            }
            dateTimePicker.announceForAccessibility(text);
        }
        NearDateTimePicker.notifyDateTimeChanged(dateTimePicker);
    }
}
