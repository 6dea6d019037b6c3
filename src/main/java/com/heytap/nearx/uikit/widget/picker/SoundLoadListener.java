/*
 * Marks a number picker's sound as loaded once a SoundPool load succeeds (status 0) and then
 * detaches itself. A failed load leaves the flag and the listener unchanged.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.media.SoundPool;

class SoundLoadListener
        implements SoundPool.OnLoadCompleteListener {
    final NearNumberPicker pickerRef;

    SoundLoadListener(NearNumberPicker pickerRef) {
        this.pickerRef = pickerRef;
    }

    public void onLoadComplete(SoundPool soundPool, int sampleId,
                               int status) {
        if (status == 0) {
            pickerRef.soundLoaded = true;
            pickerRef.soundPool.setOnLoadCompleteListener(null);
        }

    }
}
