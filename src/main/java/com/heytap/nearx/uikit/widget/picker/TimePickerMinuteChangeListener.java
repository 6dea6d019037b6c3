/*
 * Reacts when the minute NearNumberPicker of a NearTimePicker changes. Every change hides the soft
 * keyboard and notifies time listeners. Only when touch exploration is enabled does it copy the
 * new minute into the picker's shared currentMinute field and announce the full time. The spoken
 * text combines that minute with currentHour and, in 12-hour mode, currentAmPm, which the hour and
 * AM/PM listeners keep updated.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.os.Build;
import android.view.View;

class TimePickerMinuteChangeListener implements NearNumberPicker.OnValueChangeListener
{
    final NearTimePicker timePicker;

    TimePickerMinuteChangeListener(NearTimePicker timePicker)
    {
        super();
        this.timePicker = timePicker;
    }

    // NearNumberPicker.OnValueChangeListener
    @Override
    public void onValueChanged(NearNumberPicker numberpicker, int oldVal, int newVal)
    {
        NearTimePicker.hideSoftInput(timePicker);
        timePicker.notifyTimeChanged();
        if (timePicker.accessibilityManager != null && timePicker.accessibilityManager.isEnabled()
                && timePicker.accessibilityManager.isTouchExplorationEnabled())
        {
            int sdkInt = Build.VERSION.SDK_INT;
            // currentMinute is refreshed only inside this branch, so while touch exploration is
            // off it can differ from the wheel's value.
            timePicker.currentMinute = numberpicker.getValue();
            String text = "";
            if (timePicker.is24HourView())
            {
                // Without unit labels the parts are joined by a space,
                // so hour 9 and minute 30 give "9 30".
                if (timePicker.hourText.getVisibility() == View.GONE)
                {
                    StringBuilder stringbuilder2 = new StringBuilder();
                    stringbuilder2.append(timePicker.currentHour);
                    stringbuilder2.append(" ");
                    stringbuilder2.append(timePicker.currentMinute);
                    text = stringbuilder2.toString();
                } else
                {
                    // With unit labels shown, each number is followed directly by its label. Hour
                    // 9 and minute 30 give 9, the hour label, 30 and the minute label, joined
                    // without spaces.
                    StringBuilder stringbuilder3 = new StringBuilder();
                    stringbuilder3.append(timePicker.currentHour);
                    stringbuilder3.append((new StringBuilder()).append((String) timePicker.hourText.getText()).toString());
                    stringbuilder3.append((new StringBuilder()).append(timePicker.currentMinute).toString());
                    stringbuilder3.append((new StringBuilder()).append(timePicker.minuteText.getText()).toString());
                    text = stringbuilder3.toString();
                }
            } else
            if (timePicker.hourText.getVisibility() == View.GONE)
            {
                // In 12-hour form without labels, the AM/PM string is prefixed to the hour with no
                // separator, followed by a space and the minute.
                StringBuilder stringbuilder = new StringBuilder();
                stringbuilder.append(timePicker.currentAmPm);
                stringbuilder.append(timePicker.currentHour);
                stringbuilder.append(" ");
                stringbuilder.append(timePicker.currentMinute);
                text = stringbuilder.toString();
            } else
            {
                // In 12-hour form with labels, the string is AM/PM text, hour, hour label, minute
                // and minute label, all concatenated with nothing between them.
                StringBuilder stringbuilder1 = new StringBuilder();
                stringbuilder1.append(timePicker.currentAmPm);
                stringbuilder1.append(timePicker.currentHour);
                stringbuilder1.append((new StringBuilder()).append(timePicker.hourText.getText()).toString());
                stringbuilder1.append((new StringBuilder()).append(timePicker.currentMinute).toString());
                stringbuilder1.append((new StringBuilder()).append(timePicker.minuteText.getText()).toString());
                text = stringbuilder1.toString();
            }
            timePicker.announceForAccessibility(text);
        }
    }
}
