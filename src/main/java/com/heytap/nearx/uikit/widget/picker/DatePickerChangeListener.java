/*
 * Turns a change on a date picker's day, month or year wheel into a new date. The committed date
 * is copied into tempCalendar and shifted by the wheel change. It is then pushed back through
 * updateDate, the month and day ranges are recomputed, and notifyDateChanged runs. With touch
 * exploration on, the new date is spoken through dateFormat.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.os.Build;

import java.util.Calendar;

class DatePickerChangeListener
                implements NearNumberPicker.OnValueChangeListener {
    final NearDatePicker datePicker;

    DatePickerChangeListener(NearDatePicker datePicker) {
        this.datePicker = datePicker;
    }

    @Override
    public void onValueChanged(NearNumberPicker picker, int oldVal, int newVal) {
        NearDatePicker.hideSoftInput(datePicker);
        // tempCalendar starts from the committed date, so only the field of the changed wheel
        // moves.
        datePicker.tempCalendar.setTimeInMillis(datePicker.calendar.getTimeInMillis());
        if (picker == datePicker.dayPicker) {
            final int maxDayOfMonth = datePicker.tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // A wrap between the last day and 1, in either direction, sets the day outright so the
            // date stays in the same month; other moves add the difference.
            if (oldVal == maxDayOfMonth && newVal == 1) {
                datePicker.tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
            } else if (oldVal == 1 && newVal == maxDayOfMonth) {
                datePicker.tempCalendar.set(Calendar.DAY_OF_MONTH, maxDayOfMonth);
            } else {
                datePicker.tempCalendar.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
            }
        } else if (picker == datePicker.monthPicker) {
            // A wrap between December and January, either way, sets the month directly and keeps
            // the year.
            if (oldVal == 11 && newVal == 0) {
                datePicker.tempCalendar.set(Calendar.MONTH, 0);
            } else if (oldVal == 0 && newVal == 11) {
                datePicker.tempCalendar.set(Calendar.MONTH, 11);
            } else {
                datePicker.tempCalendar.add(Calendar.MONTH, newVal - oldVal);
            }
        } else if (picker == datePicker.yearPicker) {
            // The year wheel holds the actual year, so it is set rather than added.
            datePicker.tempCalendar.set(Calendar.YEAR, newVal);
        } else {
            // Only this picker's three wheels are expected here.
            throw new IllegalArgumentException();
        }
        // 更新通知
        datePicker.updateDate(datePicker.tempCalendar.get(Calendar.YEAR),
                datePicker.tempCalendar.get(Calendar.MONTH),
                datePicker.tempCalendar.get(Calendar.DAY_OF_MONTH));
        datePicker.updateMonthRange();
        datePicker.updateDayRange();
        NearDatePicker.notifyDateChanged(datePicker);
        // touch下的提示
        if (null != datePicker.accessibilityManager && datePicker.accessibilityManager.isEnabled() && datePicker.accessibilityManager.isTouchExplorationEnabled()) {
            int sdkVersion = Build.VERSION.SDK_INT;
            String text = datePicker.dateFormat.format(datePicker.tempCalendar.getTime());
            datePicker.announceForAccessibility(text);
        }
    }
}
