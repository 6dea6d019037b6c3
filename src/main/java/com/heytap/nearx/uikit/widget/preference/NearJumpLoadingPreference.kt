/*
 * Adds a spinning loading indicator to a preference row. On each bind under the type-two theme,
 * the loading container's padding is dropped and the jump arrow is hidden. A new RotateAnimation
 * is then built and assigned to the loading view, replacing any from an earlier bind.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R

open class NearJumpLoadingPreference : NearPreference {
    private var loadingView: ImageView? = null
    private var rotateAnimation: RotateAnimation? = null


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.NearJumpLoadingPreferenceStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        if (AppThemeManager.isTypeTwo()) {
            (holder.findViewById(R.id.loading_container) as LinearLayout?)?.setPaddingRelative(0, 0, 0, 0)
            (holder.findViewById(R.id.nx_near_preference_widget_jump) as ImageView?)?.visibility = View.GONE
        }
        loadingView = holder.findViewById(R.id.preference_loadingView) as ImageView?
        rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        // The animation turns a full 360 degrees about the view's center every 1500ms at constant
        // speed. It repeats without end after a 10ms start offset, and fillAfter keeps the final
        // transform.
        val interpolator = LinearInterpolator()
        rotateAnimation?.interpolator = interpolator
        rotateAnimation?.duration = (1500).toLong()
        rotateAnimation?.repeatCount = Animation.INFINITE
        rotateAnimation?.fillAfter = true
        rotateAnimation?.startOffset = (10).toLong()
        loadingView?.animation = rotateAnimation
    }
}
