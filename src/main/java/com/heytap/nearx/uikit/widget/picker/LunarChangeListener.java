/*
 * Moves a lunar date picker's date when its day, month or leap-month wheel changes. The committed
 * solar date is copied to tempCalendar and converted to lunar form with LunarCalendarUtils. The
 * wheel change becomes a number of solar days added to tempCalendar; the leap-month wheel instead
 * goes through changeLunar. The result is written back with updateDate, the day and leap-month
 * ranges are refreshed, and notifyLunarChanged runs.
 */
package com.heytap.nearx.uikit.widget.picker;

import com.heytap.nearx.uikit.internal.widget.lunar.LunarCalendarUtils;

import java.util.Calendar;

class LunarChangeListener
                implements NearNumberPicker.OnValueChangeListener {
    final NearLunarDatePicker lunarDatePicker;

    LunarChangeListener(NearLunarDatePicker lunarDatePicker) {
        this.lunarDatePicker = lunarDatePicker;
    }

    @Override
    public void onValueChanged(NearNumberPicker picker, int oldVal, int newVal) {
        NearLunarDatePicker.hideSoftInput(lunarDatePicker);
        lunarDatePicker.tempCalendar.setTimeInMillis(lunarDatePicker.calendar.getTimeInMillis());
        // solarToLunar takes a 1-based month, hence MONTH + 1; element 0 of the result is what the
        // month-length lookups below take.
        int[] lunar = LunarCalendarUtils.solarToLunar(lunarDatePicker.tempCalendar.get(Calendar.YEAR),
                lunarDatePicker.tempCalendar.get(Calendar.MONTH) + 1,
                lunarDatePicker.tempCalendar.get(Calendar.DAY_OF_MONTH));
        if (picker == lunarDatePicker.dayPicker) {
            // A wrap from a late day (over 27) to 1 moves back oldVal - 1 days, and the reverse
            // wrap moves forward newVal - 1 days; for example 30 to 1 adds -29.
            if (oldVal > 27 && newVal == 1) {
                lunarDatePicker.tempCalendar.add(Calendar.DAY_OF_MONTH, 1 - oldVal);
            } else if (oldVal == 1 && newVal > 27) {
                lunarDatePicker.tempCalendar.add(Calendar.DAY_OF_MONTH, newVal - 1);
            } else {
                // Ordinary steps add the difference, so 5 to 7 adds 2 days.
                lunarDatePicker.tempCalendar.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
            }
        } else if (picker == lunarDatePicker.monthPicker) {
            // A wrap between the last months and the first shifts by the length of lunar month 12,
            // or its leap length when 12 is the leap month, measured against getDayOffset for the
            // year.
            if (oldVal > 10 && newVal == 0) {
                final int day;
                if (LunarCalendarUtils.getLeapMonth(lunar[0]) == 12) {
                    day = LunarCalendarUtils.getLeapMonthDays(lunar[0]);
                } else {
                    day = LunarCalendarUtils.getMonthDays(lunar[0], 12);
                }
                lunarDatePicker.tempCalendar.add(Calendar.DAY_OF_MONTH, day - LunarCalendarUtils.getDayOffset(lunar[0]));
            } else if (oldVal == 0 && newVal > 10) {
                final int day;
                if (LunarCalendarUtils.getLeapMonth(lunar[0]) == 12) {
                    day = LunarCalendarUtils.getLeapMonthDays(lunar[0]);
                } else {
                    day = LunarCalendarUtils.getMonthDays(lunar[0], 12);
                }
                lunarDatePicker.tempCalendar.add(Calendar.DAY_OF_MONTH, LunarCalendarUtils.getDayOffset(lunar[0]) - day);
            } else {
                int day = 0;
                final int leapMonth = LunarCalendarUtils.getLeapMonth(lunar[0]);
                // A step back subtracts the length of the month being entered, and a step forward
                // adds the length of the month being left. With a leap month L, wheel indices
                // below L are month number minus one, index L is the leap month, and indices above
                // L equal the month number.
                if (newVal - oldVal < 0) {
                    if (leapMonth == 0) {
                        day = -LunarCalendarUtils.getMonthDays(lunar[0], newVal + 1);
                    } else if (newVal < leapMonth) {
                        day = -LunarCalendarUtils.getMonthDays(lunar[0], newVal + 1);
                    } else if (newVal == leapMonth) {
                        day = -LunarCalendarUtils.getLeapMonthDays(lunar[0]);
                    } else {
                        day = -LunarCalendarUtils.getMonthDays(lunar[0], newVal);
                    }
                } else {
                    if (leapMonth == 0) {
                        day = LunarCalendarUtils.getMonthDays(lunar[0], oldVal + 1);
                    } else if (oldVal < leapMonth) {
                        day = LunarCalendarUtils.getMonthDays(lunar[0], oldVal + 1);
                    } else if (oldVal == leapMonth) {
                        day = LunarCalendarUtils.getLeapMonthDays(lunar[0]);
                    } else {
                        day = LunarCalendarUtils.getMonthDays(lunar[0], oldVal);
                    }
                }
                lunarDatePicker.tempCalendar.add(Calendar.DAY_OF_MONTH, day);
            }
        } else if (picker == lunarDatePicker.leapMonthPicker) {
            // changeLunar receives lunar[1..3] and both wheel values, and the calendar it returns
            // is used from here on.
            lunarDatePicker.tempCalendar = LunarCalendarUtils.changeLunar(lunarDatePicker.tempCalendar,
                    lunar[1], lunar[2], lunar[3], oldVal, newVal);
        } else {
            // Only this picker's three wheels are expected here.
            throw new IllegalArgumentException();
        }
        // 更新通知
        lunarDatePicker.updateDate(lunarDatePicker.tempCalendar.get(Calendar.YEAR),
                lunarDatePicker.tempCalendar.get(Calendar.MONTH),
                lunarDatePicker.tempCalendar.get(Calendar.DAY_OF_MONTH));
        lunarDatePicker.updateDayRange();
        lunarDatePicker.updateLeapMonthRange();
        NearLunarDatePicker.notifyLunarChanged(lunarDatePicker);
    }
}
