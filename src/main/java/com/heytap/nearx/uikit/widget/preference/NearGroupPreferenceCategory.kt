package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R

/**
 * GroupPreferenceCategory is extended from NearPreferenceCategory to support to set a text view
 * in the end.
 *
 *
 * The endText attribute is provided to set up the custom text appearing in the end of category.
 *
 * @see NearPreferenceCategory
 */
open class NearGroupPreferenceCategory @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = R.attr.NearGroupPreferenceCategoryStyle
) : NearPreferenceCategory(context, attrs, defStyleAttr) {

    private var endText: String? = null

    init {

        val dTArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.NearGroupPreferenceCategory,
            defStyleAttr,
            0
        )
        // Null when nxEndText is unset, which hides the end text view on bind.
        endText = dTArray.getString(
            R.styleable.NearGroupPreferenceCategory_nxEndText
        )
        dTArray.recycle()
    }

    /**
     * Sets up the view and the click listener of the end text.
     *
     * @param view the view holder
     */
    override fun onBindViewHolder(view: PreferenceViewHolder) {
        super.onBindViewHolder(view)
        val itemView = view.itemView
        // Start and end padding both use the default category padding. Top and bottom keep
        // whatever the superclass binding set.
        val startPadding = context.resources
            .getDimensionPixelSize(R.dimen.nx_category_preference_default_padding)
        itemView.setPaddingRelative(
            startPadding,
            itemView.paddingTop,
            context.resources
                .getDimensionPixelSize(R.dimen.nx_category_preference_default_padding),
            itemView.paddingBottom
        )
        val endTextView = view.findViewById(R.id.end_text)
        if (endTextView is TextView) {
            // The listener is attached on every bind, even when the view is hidden, so it follows
            // the recycled view holder.
            endTextView.setOnClickListener(GroupClickListener(this))
            if (!TextUtils.isEmpty(endText)) {
                endTextView.visibility = View.VISIBLE
                endTextView.text = endText
            } else {
                endTextView.visibility = View.GONE
            }
        }
    }

    companion object {

        /**
         * Does nothing with the given category.
         *
         * @param category the category
         */
        @JvmStatic
        fun prepareCategory(category: NearGroupPreferenceCategory) {
        }
    }
}
