/*
 * Handles taps on a NearNumberPicker's increment and decrement arrows. It dismisses the soft
 * keyboard if it is serving the picker's text field, drops that field's focus, then steps the
 * value by one in the tapped direction.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.heytap.nearx.uikit.R;

class ArrowClickListener implements android.view.View.OnClickListener
{
    final NearNumberPicker picker;

    ArrowClickListener(NearNumberPicker picker)
    {
        super();
        this.picker = picker;
    }

    // android.view.View.OnClickListener
    @Override
    public void onClick(View view)
    {
        InputMethodManager imm = (InputMethodManager) ((InputMethodManager) picker.context
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null && imm.isActive(picker.editText))
        {
            imm.hideSoftInputFromWindow(picker.getWindowToken(), 0);
        }
        picker.editText.clearFocus();
        // Any view whose id is not increment is treated as the decrement arrow.
        if (view.getId() == R.id.increment)
        {
            picker.changeValueByOne(true);
        } else
        {
            picker.changeValueByOne(false);
        }
    }
}
