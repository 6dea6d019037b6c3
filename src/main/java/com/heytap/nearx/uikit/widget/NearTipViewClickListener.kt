/*
 * Forwards every click, whatever view was clicked, to NearTipView.handleClick for its tip view.
 */
package com.heytap.nearx.uikit.widget

import android.view.View

internal class NearTipViewClickListener(private val tipView: NearTipView) : View.OnClickListener {

    override fun onClick(v: View) {
        NearTipView.handleClick(this.tipView)
    }
}
