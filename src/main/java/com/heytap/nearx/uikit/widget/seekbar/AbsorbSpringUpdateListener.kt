package com.heytap.nearx.uikit.widget.seekbar

import com.facebook.rebound.Spring
import com.facebook.rebound.SpringListener

/**
 * Feeds spring values into mAbsorbSpringValue and redraws; the other spring events need no
 * handling.
 */
internal class AbsorbSpringUpdateListener(
    private val seekBar: NearAbsorbSeekBar
) : SpringListener {

    override fun onSpringAtRest(spring: Spring) {
        // nothing here
    }

    override fun onSpringUpdate(spring: Spring) {
        // only follow the spring while it has not reached its end value
        if (seekBar.mAbsorbSpringValue.toDouble() != spring.getEndValue()) {
            seekBar.mAbsorbSpringValue = spring.getCurrentValue().toFloat()
            seekBar.invalidate()
        }
    }

    override fun onSpringActivate(spring: Spring) {
        // nothing here
    }

    override fun onSpringEndStateChange(spring: Spring) {
        // nothing here
    }
}
