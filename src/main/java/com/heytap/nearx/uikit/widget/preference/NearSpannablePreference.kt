/*
 * A preference whose summary text can carry clickable links, with row padding applied through a
 * style object picked from the app theme type. The constructor reads the four padding attributes.
 * Top and bottom default to 0, and start and end default to 20 dp. Each bind passes those paddings
 * to the style object and then makes the summary's links respond to taps.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.preference.SpannableDelegate
import com.heytap.nearx.uikit.internal.widget.preference.SpannableDelegateDefault
import com.heytap.nearx.uikit.internal.widget.preference.SpannableDelegateFirst
import com.heytap.nearx.uikit.internal.widget.preference.SpannableDelegateSecond
import com.heytap.nearx.uikit.internal.widget.preference.SpannableDelegateThird

/**
 * 扩充Preference的功能，可以让用户去定义Preference的custom样式
 */
open class NearSpannablePreference : Preference {
    /**
     * Theme types are checked in order and the first match wins; anything else uses
     * SpannableDelegateDefault.
     */
    private val delegate: SpannableDelegate = if (AppThemeManager.isTypeOne())
        SpannableDelegateFirst()
    else if (AppThemeManager.isTypeTwo())
        SpannableDelegateSecond()
    else if (AppThemeManager.isTypeThree())
        SpannableDelegateThird()
    else
        SpannableDelegateDefault()

    private var paddingTop: Int = 0
    private var paddingBottom: Int = 0
    private var paddingStart: Int = 0
    private var paddingEnd: Int = 0

    /**
     * The two-argument form falls back to the preferenceStyle theme attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.preferenceStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr, 0) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NearSpannablePreference, defStyleAttr, 0)
        this.paddingTop = typedArray.getDimensionPixelSize(R.styleable.NearSpannablePreference_android_paddingTop, 0)
        this.paddingBottom =
                typedArray.getDimensionPixelSize(R.styleable.NearSpannablePreference_android_paddingBottom, 0)
        // The default is 20 dp converted with the screen density, for example 60 px at density 3;
        // a value set in the layout overrides it.
        this.paddingStart = typedArray.getDimensionPixelSize(R.styleable.NearSpannablePreference_android_paddingStart,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics).toInt())
        this.paddingEnd = typedArray.getDimensionPixelSize(R.styleable.NearSpannablePreference_android_paddingEnd,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics).toInt())
        typedArray.recycle()
    }

    /**
     * @param holder
     * Called when the Preference view should be created or rebind.
     * You can configure the view when it is bound if needed.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        delegate.applyPadding(holder, this.paddingStart, this.paddingTop, this.paddingEnd, this.paddingBottom)
        val summary = holder.findViewById(android.R.id.summary)
        if (summary is TextView) {
            // The transparent highlight hides the color drawn behind a pressed link, and
            // LinkMovementMethod routes taps to the summary's ClickableSpans.
            summary.highlightColor = summary.context.resources.getColor(android.R.color.transparent)
            summary.movementMethod = LinkMovementMethod.getInstance()
            summary.setOnTouchListener(TextViewTouchListener(summary))
        }
    }
}
