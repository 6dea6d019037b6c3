/*
 * Builds a themed search bar inside an owner ViewGroup and switches it between a collapsed state
 * (search icon and hint text) and an expanded state (inner search view, cancel button and
 * divider). initView must run first: it inflates the layout, binds the lateinit views and applies
 * styled attributes with resource defaults. setHintColor(mode) performs the switch with fades
 * whose listeners run the base class's shared runnables, while setIconSize(mode) jumps straight to
 * the same end state. Both keep the current mode in searchCount and return early when it already
 * matches.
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

internal class ThemedSearchView : SearchViewBase() {

    /**
     * These views are bound only in initView, so reading any of them before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSearchView: InnerSearchView

    /**
     * Internal so the animator listeners in this package can change the visibility of these views.
     */
    internal lateinit var searchIcon: ImageView

    internal lateinit var hintTextView: TextView

    internal lateinit var cancelButton: Button

    internal lateinit var mCancelDivider: ImageView

    override fun <T : ViewGroup> initView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        owner: T
    ) {
        // Inflating with owner as root attaches the layout and returns owner, so the lookups below
        // search the inflated children; each !! throws if the layout lacks that id.
        val rootView = View.inflate(context, R.layout.nx_search_view_layout_theme3, owner)
        mSearchView = rootView.findViewById(R.id.animated_search_view)!!
        searchIcon = rootView.findViewById(R.id.animated_search_icon)!!
        hintTextView = rootView.findViewById(R.id.animated_hint)!!
        cancelButton = rootView.findViewById(R.id.animated_cancel_button)!!
        mCancelDivider = rootView.findViewById(R.id.cancel_divider)!!
        // Most branches below prefer an attribute value and fall back to a resource default; the
        // array must be recycled only after the last read.
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.NearSearchView, defStyleAttr, 0
        )
        if (a.hasValue(R.styleable.NearSearchView_nxSearchBackground)) {
            mSearchView.background = DrawableUtils.getDrawable(
                context,
                a,
                R.styleable.NearSearchView_nxSearchBackground
            )
        } else {
            mSearchView.setBackgroundColor(
                context.resources.getColor(
                    R.color.NXcolor_search_view_search_background
                )
            )
        }
        val autoCompleteTextView = mSearchView.searchAutoComplete
        // setTextCursorDrawable(Int) exists only from API 29 (Q), so older devices keep the
        // default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            autoCompleteTextView?.apply {
                setTextCursorDrawable(R.drawable.nx_cursor_default)
            }
        }
        // The dimension is already in pixels, hence COMPLEX_UNIT_PX below; without that unit,
        // setTextSize would treat the number as sp and scale it a second time.
        val inputTextSize = a.getDimensionPixelSize(
            R.styleable.NearSearchView_nxInputTextSize,
            context.resources.getDimensionPixelSize(R.dimen.NXcolor_search_view_input_text_size)
        )
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                inputTextSize.toFloat()
            )
        }

        val cancelTextRightMargins =
            context.resources.getDimensionPixelSize(R.dimen.NXcolor_search_view_cancel_margin)
        // Only the end padding is set, to the cancel margin dimension; the start, top and bottom
        // padding become 0.
        autoCompleteTextView?.setPaddingRelative(0, 0, cancelTextRightMargins, 0)
        val inputTextColor = a.getColor(
            R.styleable.NearSearchView_nxInputTextColor,
            context.resources.getColor(R.color.NXcolor_search_view_input_text_color)
        )
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setTextColor(inputTextColor)
        }
        val hintColor = a.getColor(
            R.styleable.NearSearchView_nxInputHintTextColor,
            context.resources.getColor(R.color.NXcolor_search_view_hint_color)
        )
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setHintTextColor(hintColor)
        }
        // One color state list drives both the hint color and the text color of the collapsed hint
        // view, so hint and real text look the same there.
        val hintTextViewColors: ColorStateList? = if (a.hasValue(R.styleable.NearSearchView_nxNormalHintColor)) {
            a.getColorStateList(R.styleable.NearSearchView_nxNormalHintColor)
        } else {
            context.resources.getColorStateList(R.color.nx_color_search_view_hint_color_selector)
        }
            hintTextView.setHintTextColor(hintTextViewColors)
            hintTextView.setTextColor(hintTextViewColors)
        // Rescales the size the layout already gave the view, using the configuration's font
        // scale, through TextStyleHelper.
        hintTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            TextStyleHelper.getScaleTextSize(
                hintTextView.getTextSize(),
                context.resources.configuration.fontScale,
                2
            )
        )
        if (a.hasValue(R.styleable.NearSearchView_nxNormalBackground)) {
            hintTextView.background = (DrawableUtils.getDrawable(
                    context,
                    a,
                    R.styleable.NearSearchView_nxNormalBackground
                )
            )
        } else {
            hintTextView.setBackgroundResource(R.drawable.nx_color_searchview_ex_background)
        }
        // Without this attribute neither view gets a hint here; setQueryHint can set both later.
        if (a.hasValue(R.styleable.NearSearchView_nxSearchHint)) {
            val hintText = a.getString(R.styleable.NearSearchView_nxSearchHint)
            hintTextView.text = hintText

            mSearchView.setQueryHint(hintText)
        }
        if (a.hasValue(R.styleable.NearSearchView_nxColorSearchIcon)) {
            searchIcon.setImageDrawable(
                DrawableUtils.getDrawable(
                    context,
                    a,
                    R.styleable.NearSearchView_nxColorSearchIcon
                )
            )
        } else {
            searchIcon.setImageDrawable(DrawableUtils.getDrawable(context, R.drawable.nx_ic_search))
        }
        // The default of 0 is never used because hasValue was checked first; without the attribute
        // the button keeps its layout color.
        if (a.hasValue(R.styleable.NearSearchView_nxCancelTextColor)) {
            cancelButton.setTextColor(
                a.getColor(
                    R.styleable.NearSearchView_nxCancelTextColor, 0
                )
            )
        }

        if (a.hasValue(R.styleable.NearSearchView_nxCancelText)) {
            cancelButton.text = a.getString(R.styleable.NearSearchView_nxCancelText)
        } else {
            cancelButton.setText(R.string.NXcolor_search_view_text)
        }

        cancelButton.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            TextStyleHelper.getScaleTextSize(
                cancelButton.getTextSize(),
                context.resources.configuration.fontScale,
                2
            )
        )
        // A null drawable is skipped, which leaves the layout's divider image in place.
        if (a.hasValue(R.styleable.NearSearchView_nxCancelDivider)) {
            val dividerDrawable = DrawableUtils.getDrawable(context, a, R.styleable.NearSearchView_nxCancelDivider)
            dividerDrawable?.let {
                mCancelDivider.setImageDrawable(dividerDrawable)
            }
        }
        // The close button lives inside the inner search view, so it is looked up there; if it is
        // absent, the safe call skips the block.
        mSearchView.findViewById<ImageView>(R.id.search_close_btn)?.run {
            setImageDrawable(DrawableUtils.getDrawable(context, R.drawable.nx_search_clear_selector))
        }
        // Must come after the last read from a; the array may not be read once it is recycled.
        a.recycle()
    }

    /**
     * Ignores maxWidth and only calls hideKeyboard.
     */
    override fun setMaxWidth(maxWidth: Int) {
        hideKeyboard()
    }

    override fun getSearchView(): InnerSearchView {
        return mSearchView
    }

    /**
     * Animated mode switch: 1 expands to the search field, 0 collapses to the hint, and any other
     * value changes nothing. Each branch proceeds only when focusFlag flips from false to true, so
     * a call made while focusFlag is already true does nothing. Example: from mode 0,
     * setHintColor(1) sets searchCount to 1 and fades the hint out while the search view and
     * cancel button fade in over delayMillis; CancelShowAnimatorListener then runs focusRunnable.
     */
    override fun setHintColor(mode: Int) {
        if (searchCount.get() == mode) {
            return
        }
        // 1：展开搜索框；0：收起为提示文字
        if (mode == 1) {
            if (focusFlag.compareAndSet(false, true)) {
                searchCount.set(1)
                // The icon hides at once, keeping its space as INVISIBLE, while the hint fades
                // out.
                with(searchIcon) { visibility = View.INVISIBLE }
                hintTextView.animate()
                    .alpha(0F)
                    .setDuration(delayMillis)
                    .setListener(HideOnAnimationEndListener(this))
                    .start()
                // The view starts at alpha 0 before it turns VISIBLE, so it does not flash at full
                // opacity before the fade-in.
                with(mSearchView) {
                    alpha = 0F
                    visibility = View.VISIBLE
                    animate().alpha(1F)
                        .setDuration(delayMillis)
                        .start()
                }

                with(cancelButton) {
                    alpha = 0F
                    visibility = View.VISIBLE
                    // The divider appears at once; only the cancel button fades.
                    mCancelDivider.visibility = View.VISIBLE
                    animate().alpha(1F)
                        .setDuration(delayMillis)
                        .setListener(CancelShowAnimatorListener(this@ThemedSearchView))
                        .start()
                }
            }
        } else if (mode == 0) {
            if (focusFlag.compareAndSet(false, true)) {
                searchCount.set(0)
                // Resets the pivot and Y rotation so the icon shows unrotated before it fades in.
                with(searchIcon) {
                    pivotX = 0F
                    rotationY = 0F
                }
                searchIcon.visibility = View.VISIBLE
                with(searchIcon) {
                    animate()
                        .setDuration(delayMillis)
                        .alpha(1F)
                        .setListener(SearchIconShowListener(this@ThemedSearchView))
                        .start()
                }

                with(hintTextView) {
                    alpha = 0F
                    visibility = View.VISIBLE
                    // A view's ViewPropertyAnimator keeps its listener between animations, so null
                    // clears the one the expand path set on the hint, which would otherwise fire
                    // again here.
                    animate()
                        .alpha(1F).setDuration(delayMillis)
                        .setListener(null)
                        .start()
                }

                // Alpha 1 and VISIBLE are forced first so the fade-out starts from a shown state,
                // even if an earlier animation left the view hidden.
                with(mSearchView) {
                    alpha = 1F
                    visibility = View.VISIBLE
                    animate().alpha(0F)
                        .setDuration(delayMillis)
                        .start()
                }

                // The cancel button and divider stay VISIBLE until CancelHideAnimatorListener sets
                // them to GONE at the end of the fade.
                with(cancelButton) {
                    alpha = 1F
                    visibility = View.VISIBLE
                    mCancelDivider.visibility = View.VISIBLE
                    animate().alpha(0F)
                        .setDuration(delayMillis)
                        .setListener(CancelHideAnimatorListener(this@ThemedSearchView))
                        .start()
                }
            }
        }
    }

    /**
     * Does nothing; the color is ignored.
     */
    override fun setTextColor(color: Int) {
    }

    /**
     * Changes only the hint text color of the inner query field; no background is set.
     */
    override fun setBackgroundColor(color: Int) {
        mSearchView.searchAutoComplete.setHintTextColor(color)
    }

    /**
     * Non-animated switch with the same 1/0 meaning as setHintColor, but it skips focusFlag and
     * stores the mode before changing any view. Any value other than 1 collapses: setIconSize(2)
     * from mode 0 collapses the bar and leaves searchCount at 2.
     */
    override fun setIconSize(mode: Int) {
        if (searchCount.get() == mode) {
            return
        }
        searchCount.set(mode)
        if (mode == 1) {
            // 展开状态下的业务逻辑处理
            with(mSearchView) {
                alpha = 1F
                visibility = View.VISIBLE
            }

            with(cancelButton) {
                alpha = 1F
                visibility = View.VISIBLE
            }

            mCancelDivider.visibility = View.VISIBLE
            hintTextView.visibility = View.GONE
            searchIcon.visibility = View.INVISIBLE
            // Runs the same two runnables, in the same order, that CancelShowAnimatorListener runs
            // at the start and end of the animated expand.
            animStartRunnable.run()
            focusRunnable.run()
        } else {
            // 收缩状态下的业务逻辑
            with(mSearchView) {
                alpha = 1F
                visibility = View.GONE
            }
            with(searchIcon) { rotationY = 0F }
            with(hintTextView) { alpha = 1F }

            // Empties the query text while collapsing.
            mSearchView.setQuery("", false)
            cancelButton.visibility = View.GONE
            mCancelDivider.visibility = View.GONE
            hintTextView.visibility = View.VISIBLE
            searchIcon.visibility = View.VISIBLE
            // Runs the same pair that CancelHideAnimatorListener runs at the start and end of the
            // animated collapse.
            clearRunnable.run()
            animEndRunnable.run()
        }
    }

    /**
     * Sets the collapsed hint view's text color; the argument is a color, not a padding value.
     */
    override fun setPadding(color: Int) {
        hintTextView.setTextColor(color)
    }

    /**
     * Sets the cancel button's text color.
     */
    override fun setIconColor(color: Int) {
        cancelButton.setTextColor(color)
    }

    /**
     * Enables or disables the icon, the hint and the cancel button together; the inner search view
     * is left unchanged.
     */
    override fun setIconified(enabled: Boolean) {
        searchIcon.isEnabled = enabled
        hintTextView.isEnabled = enabled
        cancelButton.isEnabled = enabled
    }

    /**
     * Keeps the collapsed hint and the expanded query hint showing the same text.
     */
    override fun setQueryHint(hint: CharSequence?) {
        hintTextView.text = hint
        mSearchView.queryHint = hint
    }

    /**
     * One listener serves the hint view, the cancel button and the inner search view's nav button;
     * the hint and nav button are made clickable explicitly.
     */
    override fun setOnCloseClickListener(listener: View.OnClickListener) {
        hintTextView.apply {
            isClickable = true
            setOnClickListener(listener)
        }
        cancelButton.setOnClickListener(listener)
        mSearchView.navButton.apply {
            isClickable = true
            setOnClickListener(listener)
        }
    }

    /**
     * Does nothing; the listener is not stored.
     */
    override fun setOnQueryListener(animationListener: NearSearchView.OnAnimationListener) {

    }

}
