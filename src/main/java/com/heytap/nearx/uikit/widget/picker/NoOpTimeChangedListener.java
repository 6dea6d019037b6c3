/*
 * Implements NearTimePicker.OnTimeChangedListener with an empty onTimeChanged, so time changes
 * reported to it have no effect.
 */
package com.heytap.nearx.uikit.widget.picker;

final class NoOpTimeChangedListener implements NearTimePicker.OnTimeChangedListener
{
    NoOpTimeChangedListener()
    {
    }

    // NearTimePicker.OnTimeChangedListener
    public void onTimeChanged(NearTimePicker picker, int hour, int minute)
    {
    }
}
