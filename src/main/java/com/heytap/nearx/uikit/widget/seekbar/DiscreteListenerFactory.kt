/*
 * Creates a new SyncTask bound to the given NearDiscreteSeekBar each time it is invoked as a
 * function.
 */
package com.heytap.nearx.uikit.widget.seekbar

internal class DiscreteListenerFactory(
    private val seekBar: NearDiscreteSeekBar
) : Function0<NearDiscreteSeekBar.SyncTask> {
    override fun invoke(): NearDiscreteSeekBar.SyncTask {
        return seekBar.SyncTask(seekBar)
    }
}
