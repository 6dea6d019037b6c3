/*
 * Click listener that toggles a NearTimePicker between AM and PM. It inverts the picker's shared
 * isAm flag, then calls updateAmPmView so the display follows.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.view.View;

class AmPmToggleClickListener implements android.view.View.OnClickListener
{
    final NearTimePicker timePicker;

    AmPmToggleClickListener(NearTimePicker timepicker)
    {
        super();
        timePicker = timepicker;
    }

    // android.view.View.OnClickListener
    @Override
    public void onClick(View view)
    {
        view.requestFocus();
        timePicker.isAm = !timePicker.isAm;
        timePicker.updateAmPmView();
    }
}
