/*
 * Routes progress changes, touch starts and touch stops from the platform SeekBar to onSeekStart
 * on the wrapped NearDiscreteSeekBar, ignoring the progress and fromUser arguments.
 */
package com.heytap.nearx.uikit.widget.seekbar

import android.widget.SeekBar

internal class DiscreteSeekBarChangeListener(
    private val seekBar: NearDiscreteSeekBar
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        this.seekBar.onSeekStart()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        this.seekBar.onSeekStart()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        this.seekBar.onSeekStart()
    }
}
