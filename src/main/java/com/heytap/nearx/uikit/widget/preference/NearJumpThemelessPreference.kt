/*
 * Shows a preference row with an optional jump-mark background, up to three status texts and an
 * XML-chosen clickability for the theme1 view. Each setter stores its value and calls
 * notifyChanged only when the value actually changes. onBindViewHolder then shows each status text
 * when it is nonempty and hides it with GONE otherwise. The init block applies the XML attributes
 * through the same setters, so construction also goes through the change check.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.internal.widget.preference.NearThemelessPreference

open class NearJumpThemelessPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.nxJumpPreferenceStyle, defStyleRes: Int = 0) : NearThemelessPreference(context, attrs, defStyleAttr) {
    private var statusText1: CharSequence? = null
    private var statusText2: CharSequence? = null
    private var statusText3: CharSequence? = null
    private var jumpBackground: Drawable? = null
    /**
     * 0 leaves theme1's clickability untouched, 1 makes it unclickable and 2 makes it clickable;
     * any other value acts like 0.
     */
    private var clickStyle = 0
    fun setStatusText1(text: CharSequence?) {
        // Notifies only on a real change: null replacing a non-null text, or a non-null text
        // unequal to the current one. For example, setting "On" twice notifies once, and setting
        // null when already null does nothing.
        if (text == null && statusText1 != null || text != null && text != statusText1) {
            statusText1 = text
            notifyChanged()
        }
    }

    fun setStatusText2(text: CharSequence?) {
        if (text == null && statusText2 != null || text != null && text != statusText2) {
            statusText2 = text
            notifyChanged()
        }
    }

    fun setStatusText3(text: CharSequence?) {
        if (text == null && statusText3 != null || text != null && text != statusText3) {
            statusText3 = text
            notifyChanged()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val jump = holder.findViewById(R.id.nx_color_preference_widget_jump)
        if (jump != null) {
            // With no drawable, the jump view is removed from the layout rather than left blank.
            if (jumpBackground != null) {
                jump.setBackgroundDrawable(jumpBackground)
                jump.visibility = View.VISIBLE
            } else {
                jump.visibility = View.GONE
            }
        }
        val theme1 = holder.findViewById(R.id.nx_theme1_preference)
        if (theme1 != null) {
            when (clickStyle) {
                0 -> {
                }
                2 -> theme1.isClickable = true
                1 -> theme1.isClickable = false
            }
        }
        val colorStatusText1 = holder.findViewById(R.id.color_statusText1) as? TextView
        if (colorStatusText1 != null) {
            val text = statusText1
            // Null and empty text are treated alike, and both hide the view.
            if (!TextUtils.isEmpty(text)) {
                colorStatusText1.text = text
                colorStatusText1.visibility = View.VISIBLE
            } else {
                colorStatusText1.visibility = View.GONE
            }
        }
        val colorStatusText2 = holder.findViewById(R.id.color_statusText2) as? TextView
        if (colorStatusText2 != null) {
            val text = statusText2
            if (!TextUtils.isEmpty(text)) {
                colorStatusText2.text = text
                colorStatusText2.visibility = View.VISIBLE
            } else {
                colorStatusText2.visibility = View.GONE
            }
        }
        val colorStatusText3 = holder.findViewById(R.id.color_statusText3) as? TextView
        if (colorStatusText3 != null) {
            val text = statusText3
            if (!TextUtils.isEmpty(text)) {
                colorStatusText3.text = text
                colorStatusText3.visibility = View.VISIBLE
            } else {
                colorStatusText3.visibility = View.GONE
            }
        }
    }

    fun setJumpBackground(drawable: Drawable?) {
        // Compared by identity, so a distinct drawable with the same image still counts as a
        // change and triggers a rebind.
        if (jumpBackground !== drawable) {
            jumpBackground = drawable
            notifyChanged()
        }
    }


    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.NXColorJumpPreference, defStyleAttr, 0)
        setJumpBackground(DrawableUtils.getDrawable(context, a, R.styleable.NXColorJumpPreference_nxJumpMark))
        setStatusText1(a.getText(R.styleable.NXColorJumpPreference_nxJumpStatus1))
        setStatusText2(a.getText(R.styleable.NXColorJumpPreference_nxJumpStatus2))
        setStatusText3(a.getText(R.styleable.NXColorJumpPreference_nxJumpStatus3))
        // Assigned directly without notifyChanged, since the bind reads it each time.
        clickStyle = a.getInt(R.styleable.NXColorJumpPreference_nxClickStyle, 0)
        a.recycle()
    }
}
