/*
 * Long-press listener for a NearNumberPicker's arrows. It clears the text field's focus and hands
 * off to postChangeCurrentByOneFromLongPress, upward for the increment id and downward otherwise.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.view.View;

import com.heytap.nearx.uikit.R;

class ArrowLongClickListener implements android.view.View.OnLongClickListener
{
    final NearNumberPicker picker;

    ArrowLongClickListener(NearNumberPicker picker)
    {
        super();
        this.picker = picker;
    }

    // android.view.View.OnLongClickListener
    @Override
    public boolean onLongClick(View view)
    {
        picker.editText.clearFocus();
        if (view.getId() == R.id.increment)
        {
            picker.postChangeCurrentByOneFromLongPress(true);
        } else
        {
            picker.postChangeCurrentByOneFromLongPress(false);
        }
        // Returning true consumes the long press, so no click follows when the finger lifts.
        return true;
    }
}
