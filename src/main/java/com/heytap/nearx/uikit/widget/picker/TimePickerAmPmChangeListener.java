/*
 * Reacts when the AM/PM NearNumberPicker of a NearTimePicker changes value. It hides the soft
 * keyboard, flips the picker's isAm flag, refreshes the AM/PM view and notifies time listeners.
 * Only when touch exploration is on does it rebuild a spoken string from the picker's shared
 * currentHour, currentMinute and currentAmPm fields and announce it. The hour and minute listeners
 * build the same string, so those three fields must be current for each announcement to read
 * correctly.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.os.Build;
import android.view.View;

class TimePickerAmPmChangeListener implements NearNumberPicker.OnValueChangeListener
{
    final NearTimePicker timePicker;

    TimePickerAmPmChangeListener(NearTimePicker timePicker)
    {
        super();
        this.timePicker = timePicker;
    }

    // NearNumberPicker.OnValueChangeListener
    @Override
    public void onValueChanged(NearNumberPicker numberpicker, int oldVal, int newVal)
    {
        NearTimePicker.hideSoftInput(timePicker);
        numberpicker.requestFocus();
        // The new state comes from inverting isAm, not from newVal, so each event is taken as a
        // single AM/PM switch.
        timePicker.isAm = !timePicker.isAm;
        timePicker.updateAmPmView();
        timePicker.notifyTimeChanged();
        if (timePicker.accessibilityManager != null && timePicker.accessibilityManager.isEnabled()
                && timePicker.accessibilityManager.isTouchExplorationEnabled())
        {
            int sdkInt = Build.VERSION.SDK_INT;
            // The wheel's current value indexes amPmStrings, so it must be a valid index into that
            // array.
            timePicker.currentAmPm = timePicker.amPmStrings[numberpicker.getValue()];
            String text = "";
            if (timePicker.is24HourView())
            {
                // In 24-hour mode the AM/PM string is left out of
                // the spoken text.
                if (timePicker.hourText.getVisibility() == View.GONE)
                {
                    StringBuilder stringbuilder2 = new StringBuilder();
                    stringbuilder2.append(timePicker.currentHour);
                    stringbuilder2.append(" ");
                    stringbuilder2.append(timePicker.currentMinute);
                    text = stringbuilder2.toString();
                } else
                {
                    // With unit labels shown, the hour and the minute are each followed directly
                    // by their label text, with no spaces added.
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
                // In 12-hour form without labels, the AM/PM string is glued to the hour with no
                // separator, followed by a space and the minute.
                StringBuilder stringbuilder = new StringBuilder();
                stringbuilder.append(timePicker.currentAmPm);
                stringbuilder.append(timePicker.currentHour);
                stringbuilder.append(" ");
                stringbuilder.append(timePicker.currentMinute);
                text = stringbuilder.toString();
            } else
            {
                // In 12-hour form with labels, the string reads AM/PM text, hour, hour label,
                // minute, minute label. For example, 9 and 30 become the AM/PM text, then 9, the
                // hour label, 30 and the minute label, all joined without spaces.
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
