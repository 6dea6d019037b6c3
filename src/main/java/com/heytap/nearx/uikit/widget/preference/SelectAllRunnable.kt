/*
 * Selects all of the preference's edit text whenever it runs.
 */
package com.heytap.nearx.uikit.widget.preference

internal class SelectAllRunnable(private val preference: NearInputPreference) : Runnable {

    override fun run() {
        preference.editText.selectAll()
    }
}
