package com.heytap.nearx.uikit.widget.picker;

import android.os.Build;

import java.util.Calendar;

class HourChangeListener
        implements NearNumberPicker.OnValueChangeListener {
    final NearDateTimePicker dateTimePicker;
    HourChangeListener(NearDateTimePicker dateTimePicker) {
        this.dateTimePicker = dateTimePicker;
    }

    @Override
    public void onValueChanged(NearNumberPicker picker,
                              int oldVal, int newVal) {
        // In 24-hour view, and in AM, the picker value is used directly as the hour of day, except
        // that 12 reached from any value but 11 is midnight. In PM, 12 reached from 11 maps to 0,
        // 12 reached otherwise stays noon, and the others add 12.
        if (dateTimePicker.is24HourView() || dateTimePicker.amPmIndex == Calendar.AM) {
            dateTimePicker.calendar.set(Calendar.HOUR_OF_DAY, (!dateTimePicker.is24HourView() && picker.getValue() == 12 && oldVal != 11) ? 0 : picker.getValue());
        } else if (dateTimePicker.amPmIndex == Calendar.PM) {
            if (picker.getValue() != 12) {
                dateTimePicker.calendar.set(Calendar.HOUR_OF_DAY, picker.getValue() + 12);
            } else {
                dateTimePicker.calendar.set(Calendar.HOUR_OF_DAY, oldVal == 11 ? 0 : 12);
            }
        }

        // Moving from 11 to 12 flips the half of the day. For example, 11 PM scrolled to 12 gives hour 0
        // and switches to AM; 11 AM scrolled to 12 gives noon and PM.
        if ((!dateTimePicker.is24HourView()) && (picker.getValue() == 12) && (oldVal == 11)) {
            dateTimePicker.amPmIndex = 1 - dateTimePicker.amPmIndex;
            dateTimePicker.amPmPicker.setValue(dateTimePicker.amPmIndex);
        }
        if (dateTimePicker.accessibilityManager != null && dateTimePicker.accessibilityManager.isEnabled() && dateTimePicker.accessibilityManager.isTouchExplorationEnabled()) {
            int sdkVersion = Build.VERSION.SDK_INT;
            dateTimePicker.hourText = dateTimePicker.hourPicker.getValue();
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
