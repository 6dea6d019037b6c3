/*
 * Forwards each click to NearGroupPreferenceCategory.prepareCategory with the group given at
 * construction.
 */
package com.heytap.nearx.uikit.widget.preference

import android.view.View

internal class GroupClickListener(private val group: NearGroupPreferenceCategory) : View.OnClickListener {

	override fun onClick(v: View?) {
		NearGroupPreferenceCategory.prepareCategory(group)
	}

}
