package com.heytap.nearx.uikit.widget.seekbar

import com.facebook.rebound.Spring
import com.facebook.rebound.SpringListener

internal class SeekBarSpringListener(
    private val seekBar: NearSeekBar
) : SpringListener {

    override fun onSpringAtRest(spring: Spring) {
        //nothing here
    }

    override fun onSpringUpdate(spring: Spring) {
        // only follow the spring while it has not reached its end value
        if (seekBar.offsetFactor.toDouble() != spring.getEndValue()) {
            seekBar.offsetFactor = spring.getCurrentValue().toFloat()
            seekBar.invalidate()
        }
    }

    override fun onSpringActivate(spring: Spring) {
        //nothing here
    }

    override fun onSpringEndStateChange(spring: Spring) {
        //nothing here
    }
}
