/*
 * Builds and drives a search bar with two states. The hint state shows the search icon and a hint
 * text. The input state shows the inner search view, a cancel button and its divider. initView
 * must run first, because it inflates the layout into the host view group, fills the lateinit view
 * fields every other method touches, and styles them from the NearSearchView attributes.
 * setHintColor switches states with fades guarded by focusFlag, handing the end of each fade to
 * listener classes that reach the views through the companion accessors; setIconSize switches at
 * once. searchCount records the current state, so a request for the state already shown returns
 * early.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.animation.TextStyleHelper
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.widget.NearSearchView

class DefaultSearchView : SearchViewBase() {
    /**
     * Set only in initView; every other method reads it through getSearchView.
     */
    private lateinit var mSearchView: InnerSearchView
    internal lateinit var searchIcon: ImageView
    internal lateinit var hintTextView: TextView
    internal lateinit var cancelButton: Button
    internal lateinit var mCancelDivider: ImageView

    override fun setIconColor(color: Int) {
        cancelButton.setTextColor(color)
    }

    /**
     * The value is applied as the hint text color of the inner search view's text field.
     */
    override fun setBackgroundColor(style: Int) {
        getSearchView().searchAutoComplete.setHintTextColor(style)
    }

    /**
     * The argument is applied as the hint text view's text color.
     */
    override fun setPadding(inputTextClearPadding: Int) {
        hintTextView.setTextColor(inputTextClearPadding)
    }

    override fun setMaxWidth(maxWidth: Int) {
        hideKeyboard()
    }

    override fun <T : ViewGroup> initView(
        mContext: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        target: T
    ) {
        // Inflating with target as root attaches the layout to target and returns target, so the
        // lookups below search the host view group. Each !! throws a NullPointerException if the
        // layout lacks that id.
        val root = View.inflate(mContext, R.layout.nx_search_view_layout_theme1, target)
        mSearchView = root.findViewById(R.id.animated_search_view)!!
        searchIcon = root.findViewById(R.id.animated_search_icon)!!
        hintTextView = root.findViewById(R.id.animated_hint)!!
        cancelButton = root.findViewById(R.id.animated_cancel_button)!!
        mCancelDivider = root.findViewById(R.id.cancel_divider)!!
        // With defStyleRes 0, values come from the XML attributes, then from the theme style named
        // by defStyleAttr. The array is recycled at the end of this method, so every read must
        // happen before that.
        val mTypedArray =
            mContext.obtainStyledAttributes(
                attrs,
                R.styleable.NearSearchView,
                defStyleAttr,
                0
            )
        // A background drawable from the attributes wins; otherwise a flat color resource is used.
        if (mTypedArray.hasValue(R.styleable.NearSearchView_nxSearchBackground)) {
            getSearchView().background =
                DrawableUtils.getDrawable(
                    mContext,
                    mTypedArray,
                    R.styleable.NearSearchView_nxSearchBackground
                )
        } else {
            getSearchView().setBackgroundColor(mContext.resources.getColor(R.color.NXcolor_search_view_search_background))
        }

        val mAutoText = getSearchView().searchAutoComplete
        // TextView.setTextCursorDrawable with a resource id exists only from API 29, so older
        // devices keep the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mAutoText?.setTextCursorDrawable(R.drawable.nx_cursor_default)
        }

        // getDimensionPixelSize returns pixels for both the attribute and the default resource, so
        // setting the size in COMPLEX_UNIT_PX keeps it from being scaled a second time.
        val textSize = mTypedArray.getDimensionPixelSize(
            R.styleable.NearSearchView_nxInputTextSize,
            mContext.resources.getDimensionPixelSize(R.dimen.NXcolor_search_view_input_text_size)
        )
        mAutoText?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSize.toFloat()
        )

        val inputTextClearPadding =
            mContext.resources.getDimensionPixelSize(R.dimen.NXcolor_search_view_cancel_margin)

        // Only the end padding is set, to the cancel-margin dimension; start, top and bottom are
        // reset to 0.
        mAutoText?.setPaddingRelative(0,
            0, inputTextClearPadding, 0)

        val inputTextColor = mTypedArray.getColor(
            R.styleable.NearSearchView_nxInputTextColor,
            mContext.resources.getColor(R.color.NXcolor_search_view_input_text_color)
        )
        mAutoText?.setTextColor(inputTextColor)

        val inputHintTextColor = mTypedArray.getColor(
            R.styleable.NearSearchView_nxInputHintTextColor,
            mContext.resources.getColor(R.color.NXcolor_search_view_hint_color)
        )
        mAutoText?.setHintTextColor(inputHintTextColor)

        // A color state list lets the hint view change color with its state. The same list is used
        // as both text and hint color.
        val normalHintColor: ColorStateList? = if (mTypedArray.hasValue(
                R.styleable.NearSearchView_nxNormalHintColor
            )
        ) {
            mTypedArray.getColorStateList(R.styleable.NearSearchView_nxNormalHintColor)
        } else {
            mContext.resources.getColorStateList(R.color.nx_color_search_view_hint_color_selector)
        }
        hintTextView.setHintTextColor(normalHintColor)
        hintTextView.setTextColor(normalHintColor)
        // Reads the pixel size the layout gave the hint view. It is then set back after
        // TextStyleHelper adjusts it for the system font scale, with the extra argument 2.
        val textsize = hintTextView.textSize

        hintTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            TextStyleHelper.getScaleTextSize(
                textsize,
                mContext.resources.configuration.fontScale,
                2
            )
        )
        if (mTypedArray.hasValue(R.styleable.NearSearchView_nxNormalBackground)) {
            hintTextView.setBackgroundDrawable(
                DrawableUtils.getDrawable(
                    mContext,
                    mTypedArray,
                    R.styleable.NearSearchView_nxNormalBackground
                )
            )
        } else {
            hintTextView.setBackgroundResource(R.drawable.nx_color_searchview_ex_background)
        }

        // When the attribute is set, the hint view and the search view's query hint share one
        // string, as in setQueryHint. When it is absent, both keep the layout's values.
        if (mTypedArray.hasValue(R.styleable.NearSearchView_nxSearchHint)) {
            val hint = mTypedArray.getString(R.styleable.NearSearchView_nxSearchHint)
            hintTextView.text = hint
            getSearchView().queryHint = hint
        }
        if (mTypedArray.hasValue(R.styleable.NearSearchView_nxColorSearchIcon)) {
            searchIcon.setImageDrawable(
                DrawableUtils.getDrawable(
                    mContext,
                    mTypedArray,
                    R.styleable.NearSearchView_nxColorSearchIcon
                )
            )
        } else {
            searchIcon.setImageDrawable(
                DrawableUtils.getDrawable(
                    mContext,
                    R.drawable.nx_ic_search
                )
            )
        }
        // The 0 default is never used, because the color is read only when the attribute exists;
        // otherwise the layout's color stays.
        if (mTypedArray.hasValue(R.styleable.NearSearchView_nxCancelTextColor)) {
            cancelButton.setTextColor(
                mTypedArray.getColor(
                    R.styleable.NearSearchView_nxCancelTextColor,
                    0
                )
            )
        }
        if (mTypedArray.hasValue(R.styleable.NearSearchView_nxCancelText)) {
            val cancelTextString =
                mTypedArray.getString(R.styleable.NearSearchView_nxCancelText)
            cancelButton.text = cancelTextString
        } else {
            cancelButton.setText(R.string.NXcolor_search_view_text)
        }
        cancelButton.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            TextStyleHelper.getScaleTextSize(
                cancelButton.textSize,
                mContext.resources.configuration.fontScale,
                2
            )
        )
        // A null drawable from the attribute leaves the layout's divider image in place.
        if (mTypedArray.hasValue(R.styleable.NearSearchView_nxCancelDivider)) {
            val mDrawable = DrawableUtils.getDrawable(
                mContext,
                mTypedArray,
                R.styleable.NearSearchView_nxCancelDivider
            )
            if (mDrawable != null) {
                mCancelDivider.setImageDrawable(mDrawable)
            }
        }
        // The clear button is looked up inside the search view. If the id is not found, the lookup
        // returns null and this step is skipped.
        val edit = getSearchView().findViewById<ImageView>(R.id.search_close_btn)
        if (edit != null) {
            edit.setImageDrawable(DrawableUtils.getDrawable(mContext, R.drawable.nx_search_clear_selector))
        }
        mTypedArray.recycle()
    }

    override fun getSearchView(): InnerSearchView {
        return mSearchView
    }

    /**
     * Animated switch: 1 fades into the input state, 0 fades back to the hint state, and any other
     * value does nothing. A request equal to searchCount returns at once. compareAndSet starts a
     * transition only while focusFlag is false and then sets it, so repeated calls are dropped.
     * The flag is not cleared here, and searchCount changes only when a transition starts.
     */
    override fun setHintColor(iconStyle: Int) {
        if (searchCount.get() == iconStyle) {
            return
        }
        if (iconStyle == 1) {
            if (focusFlag.compareAndSet(false, true)) {
                searchCount.set(1)
                // The icon is hidden at once while the hint fades out over delayMillis;
                // HintHideAnimatorListener receives the end of that fade.
                searchIcon.visibility = View.INVISIBLE
                hintTextView
                    .animate()
                    .alpha(0.0f)
                    .setDuration(delayMillis)
                    .setListener(HintHideAnimatorListener(this))
                    .start()
                getSearchView().alpha = 0.0f
                getSearchView().visibility = View.VISIBLE
                getSearchView().animate().alpha(1.0f).setDuration(delayMillis).start()
                // The cancel button is made visible at alpha 0 first, so its fade-in starts from
                // transparent instead of flashing fully opaque.
                cancelButton.alpha = 0.0f
                cancelButton.visibility = View.VISIBLE
                mCancelDivider.visibility = View.VISIBLE
                cancelButton.animate().alpha(1.0f).setDuration(delayMillis).setListener(ModeShowAnimatorListener(this)).start()
            }
        } else if (iconStyle == 0) {
            if (focusFlag.compareAndSet(false, true)) {
                searchCount.set(0)
                // Pivot and Y rotation are reset so the icon reappears unrotated before it fades
                // in.
                searchIcon.pivotX = 0f
                searchIcon.rotationY = 0f
                searchIcon.visibility = View.VISIBLE
                searchIcon.animate().setDuration(delayMillis).alpha(1.0f).setListener(SecondaryIconShowListener(this)).start()
                hintTextView.alpha = 0f
                hintTextView.visibility = View.VISIBLE
                // A view's animator keeps its listener between animations, so setListener(null)
                // drops any listener an earlier fade left on the hint view.
                hintTextView.animate().alpha(1.0f).setDuration(delayMillis).setListener(null).start()
                getSearchView().alpha = 1.0f
                getSearchView().visibility = View.VISIBLE
                // The search view and cancel button stay VISIBLE while fading out;
                // ModeHideAnimatorListener receives the end of the cancel fade.
                getSearchView().animate().alpha(0f).setDuration(delayMillis).start()
                cancelButton.alpha = 1.0f
                cancelButton.visibility = View.VISIBLE
                mCancelDivider.visibility = View.VISIBLE
                cancelButton.animate().alpha(0f).setDuration(delayMillis).setListener(ModeHideAnimatorListener(this)).start()
            }
        }
    }

    override fun setOnQueryListener(listener: NearSearchView.OnAnimationListener) {
    }

    /**
     * One listener serves the hint view, the cancel button and the search view's nav button. The
     * hint and nav button are made clickable so taps on them reach it.
     */
    override fun setOnCloseClickListener(listener: View.OnClickListener) {
        hintTextView.isClickable = true
        hintTextView.setOnClickListener(listener)
        cancelButton.setOnClickListener(listener)
        val img = getSearchView().navButton
        img.isClickable = true
        img.setOnClickListener(listener)
    }

    /**
     * Keeps the hint view and the search view's query hint in step, as initView does for the
     * nxSearchHint attribute.
     */
    override fun setQueryHint(hintText: CharSequence?) {
        hintTextView.text = hintText
        getSearchView().queryHint = hintText
    }

    override fun setTextColor(inputTextColor: Int) {
    }

    /**
     * Enables or disables the icon, hint and cancel button together; the inner search view's
     * enabled state is not changed.
     */
    override fun setIconified(iconified: Boolean) {
        searchIcon.isEnabled = iconified
        hintTextView.isEnabled = iconified
        cancelButton.isEnabled = iconified
    }

    /**
     * Switches state at once, without animation. searchCount is stored before branching, so any
     * value other than 1 takes the hint branch and is kept as given. For example, 2 shows the hint
     * state, and a later call with 2 returns early.
     */
    override fun setIconSize(iconSize: Int) {
        if (searchCount.get() == iconSize) {
            return
        }
        searchCount.set(iconSize)
        if (iconSize == 1) {
            getSearchView().alpha = 1.0f
            cancelButton.alpha = 1.0f
            getSearchView().visibility = View.VISIBLE
            cancelButton.visibility = View.VISIBLE
            mCancelDivider.visibility = View.VISIBLE
            hintTextView.visibility = View.GONE
            searchIcon.visibility = View.INVISIBLE
            // The start runnable runs before the focus runnable, after all views are in their
            // input-state settings.
            animStartRunnable.run()
            focusRunnable.run()
        } else {
            getSearchView().alpha = 1.0f
            searchIcon.rotationY = 0f
            hintTextView.alpha = 1.0f
            // Clears the query text without submitting it, then hides the input views.
            // clearRunnable and animEndRunnable run last, in that order.
            getSearchView().setQuery("", false)
            getSearchView().visibility = View.GONE
            cancelButton.visibility = View.GONE
            mCancelDivider.visibility = View.GONE
            hintTextView.visibility = View.VISIBLE
            searchIcon.visibility = View.VISIBLE
            clearRunnable.run()
            animEndRunnable.run()
        }
    }

    // Accessors used by the animator listeners of this view
    companion object {
        /**
         * Each accessor returns a lateinit field, so calling one before initView throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        fun getCancelButton(view: DefaultSearchView): Button {
            return view.cancelButton
        }

        @JvmStatic
        fun getHintTextView(view: DefaultSearchView): TextView {
            return view.hintTextView
        }

        @JvmStatic
        fun getCancelDivider(view: DefaultSearchView): ImageView {
            return view.mCancelDivider
        }

        @JvmStatic
        fun getSearchIcon(view: DefaultSearchView): ImageView {
            return view.searchIcon
        }
    }
}
