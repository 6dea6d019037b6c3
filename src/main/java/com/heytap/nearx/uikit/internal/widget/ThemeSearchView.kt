/*
 * Builds a search bar with two faces. The collapsed face shows a search icon and a hint text. The
 * expanded face shows the inner search view with a cancel button and a divider. initView inflates
 * the layout and styles each child from NearSearchView attributes, falling back to library
 * resources; it must run before any other member, because the child views are lateinit.
 * setHintColor cross-fades between the faces while setIconSize switches at once; both keep the
 * current face in searchCount and ignore a request for the face already recorded there.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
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

class ThemeSearchView : SearchViewBase() {

    /**
     * Inner search view that holds the editable query field; it forms the expanded face and is
     * what getSearchView returns.
     */
    private lateinit var mSearchView: InnerSearchView
    /**
     * These four views, like mSearchView, are bound only in initView; reading any of them before
     * that throws, because they are lateinit.
     */
    internal lateinit var searchIcon: ImageView
    internal lateinit var hintTextView: TextView
    internal lateinit var cancelButton: Button
    internal lateinit var mCancelDivider: ImageView

    override fun <T : ViewGroup> initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, target: T) {
        // Passing target as root attaches the inflated layout to it, so view is the target itself
        // and the child lookups below search inside it.
        val view = View.inflate(
            context,
            R.layout.nx_search_view_layout_theme1, target
        )

        // The !! turns a missing id into an immediate NullPointerException here rather than a
        // failure later on.
        mSearchView = view.findViewById(R.id.animated_search_view)!!
        searchIcon = view.findViewById(R.id.animated_search_icon)!!
        hintTextView = view.findViewById(R.id.animated_hint)!!
        cancelButton = view.findViewById(R.id.animated_cancel_button)!!
        mCancelDivider = view.findViewById(R.id.cancel_divider)!!

        // Values resolve from attrs first, then from the style named by defStyleAttr; the array is
        // recycled at the end and must not be read after that.
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.NearSearchView, defStyleAttr, 0)

        // input background
        if (typedArray.hasValue(R.styleable.NearSearchView_nxSearchBackground)) {
            mSearchView.background = DrawableUtils.getDrawable(
                context,
                typedArray, R.styleable.NearSearchView_nxSearchBackground
            )
        } else {
            mSearchView.setBackgroundColor(
                context.resources
                    .getColor(R.color.NXcolor_search_view_search_background)
            )
        }

        val autoComplete = mSearchView.searchAutoComplete
        // setTextCursorDrawable(int) exists only from API 29 (Q), so older devices keep the
        // default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            autoComplete?.setTextCursorDrawable(R.drawable.nx_cursor_default)
        }

        // A size set in the attribute wins, else the library dimension applies; both are pixels,
        // which is why COMPLEX_UNIT_PX is used below, so the size is not scaled again.
        val inputSize = typedArray
            .getDimensionPixelSize(
                R.styleable.NearSearchView_nxInputTextSize,
                context.resources
                    .getDimensionPixelSize(
                        R.dimen.NXcolor_search_view_input_text_size
                    )
            )
        autoComplete?.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputSize.toFloat())

        val rightDrawableMargin = context.resources
            .getDimensionPixelSize(R.dimen.NXcolor_search_view_cancel_margin)
        // Only end padding is set; because it is relative, it lands on the left side in
        // right-to-left layouts.
        autoComplete?.setPaddingRelative(0, 0, rightDrawableMargin, 0)

        val inputTextColor = typedArray
            .getColor(
                R.styleable.NearSearchView_nxInputTextColor,
                context.resources
                    .getColor(R.color.NXcolor_search_view_input_text_color)
            )
        autoComplete?.setTextColor(inputTextColor)

        val inputHintTextColor = typedArray
            .getColor(
                R.styleable.NearSearchView_nxInputHintTextColor,
                context.resources
                    .getColor(R.color.NXcolor_search_view_hint_color)
            )
        autoComplete?.setHintTextColor(inputHintTextColor)

        // A color state list rather than one color, so the hint view's color can follow its state
        // such as enabled or pressed; the same list styles both its hint and its text.
        val hintColorStateList = if (typedArray.hasValue(R.styleable.NearSearchView_nxNormalHintColor)) {
            typedArray.getColorStateList(R.styleable.NearSearchView_nxNormalHintColor)
        } else {
            context.resources.getColorStateList(R.color.nx_color_search_view_hint_color_selector)
        }

        hintTextView.setHintTextColor(hintColorStateList)
        hintTextView.setTextColor(hintColorStateList)
        // The layout size in pixels is scaled by the user font scale through getScaleTextSize at
        // level 2, then applied as pixels.
        var textSize = hintTextView.textSize
        textSize = TextStyleHelper.getScaleTextSize(
            textSize, context.resources.configuration.fontScale,
            2
        )
        hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        if (typedArray.hasValue(R.styleable.NearSearchView_nxNormalBackground)) {
            hintTextView.setBackgroundDrawable(
                DrawableUtils.getDrawable(
                    context,
                    typedArray, R.styleable.NearSearchView_nxNormalBackground
                )
            )
        } else {
            hintTextView.setBackgroundResource(
                R.drawable.nx_color_searchview_ex_background
            )
        }

        // The hint goes to both the collapsed hint text and the inner field, as setQueryHint does;
        // without the attribute, both keep the text from the layout.
        if (typedArray.hasValue(R.styleable.NearSearchView_nxSearchHint)) {
            val hint = typedArray.getString(R.styleable.NearSearchView_nxSearchHint)
            hintTextView.text = hint
            mSearchView.setQueryHint(hint)
        }

        if (typedArray.hasValue(R.styleable.NearSearchView_nxColorSearchIcon)) {
            searchIcon.setImageDrawable(
                DrawableUtils.getDrawable(
                    context,
                    typedArray, R.styleable.NearSearchView_nxColorSearchIcon
                )
            )
        } else {
            searchIcon.setImageDrawable(
                DrawableUtils.getDrawable(
                    context,
                    R.drawable.nx_ic_search
                )
            )
        }

        // The 0 default is never used because hasValue was checked first; without the attribute,
        // the button keeps its layout color.
        if (typedArray.hasValue(R.styleable.NearSearchView_nxCancelTextColor)) {
            cancelButton.setTextColor(
                typedArray.getColor(R.styleable.NearSearchView_nxCancelTextColor, 0)
            )
        }

        if (typedArray.hasValue(R.styleable.NearSearchView_nxCancelText)) {
            cancelButton.text = typedArray.getString(R.styleable.NearSearchView_nxCancelText)
        } else {
            cancelButton.setText(R.string.NXcolor_search_view_text)
        }
        // Uses the same font-scale level as the hint text, so both texts follow the user's font
        // scale alike.
        var cancelTextSize = cancelButton.textSize
        cancelTextSize = TextStyleHelper.getScaleTextSize(
            cancelTextSize,
            context.resources.configuration.fontScale, 2
        )
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cancelTextSize)

        if (typedArray.hasValue(R.styleable.NearSearchView_nxCancelDivider)) {
            val divider = DrawableUtils.getDrawable(
                context,
                typedArray, R.styleable.NearSearchView_nxCancelDivider
            )
            // If the drawable resolves to null, the divider keeps the image from the layout.
            divider?.let { mCancelDivider.setImageDrawable(it) }
        }

        // findViewById returns null when the id is absent, and the nullable cast lets the block be
        // skipped; a view of another type under that id would make the cast throw.
        val closeButton = mSearchView.findViewById<View>(R.id.search_close_btn) as ImageView?
        if (closeButton != null) {
            closeButton.setImageDrawable(
                DrawableUtils.getDrawable(context, R.drawable.nx_search_clear_selector)
            )
        }

        // Recycled last, after every attribute read above.
        typedArray.recycle()
    }

    override fun setMaxWidth(dimen: Int) {
        hideKeyboard()
    }

    override fun setTextColor(color: Int) {
        // Not to realise
    }

    override fun setIconColor(color: Int) {
        cancelButton.setTextColor(color)
    }

    override fun setBackgroundColor(color: Int) {
        mSearchView.searchAutoComplete.setHintTextColor(color)
    }

    override fun setPadding(padding: Int) {
        hintTextView.setTextColor(padding)
    }

    override fun getSearchView(): InnerSearchView {
        return mSearchView
    }

    /**
     * Animated switch between faces: 1 expands to the search field, 0 collapses back to icon and
     * hint. All fades share delayMillis as their duration.
     */
    override fun setHintColor(state: Int) {
        // A request for the face already recorded does nothing. Values other than 0 and 1 pass
        // both branches without any change.
        if (searchCount.get() == state) return

        if (state == 1) {
            // compareAndSet succeeds only while focusFlag is false and then sets it true, so
            // further transitions are dropped until the flag is cleared again; nothing in this
            // class clears it.
            if (focusFlag.compareAndSet(false, true)) {
                searchCount.set(1)
                // The icon hides at once with no fade, while the hint text fades out.
                searchIcon.visibility = View.INVISIBLE
                hintTextView.animate().alpha(0.0f).setDuration(delayMillis.toLong())
                    .setListener(ViewHideAnimatorListener(this)).start()

                // Starting at alpha 0 and VISIBLE makes the field fade in rather than pop in.
                mSearchView.alpha = 0.0f
                mSearchView.visibility = View.VISIBLE
                mSearchView.animate().alpha(1.0f).setDuration(delayMillis.toLong()).start()

                // The cancel button and the divider appear together, but only the button fades;
                // the divider shows at full opacity right away.
                cancelButton.alpha = 0.0f
                cancelButton.visibility = View.VISIBLE
                mCancelDivider.visibility = View.VISIBLE
                cancelButton.animate().alpha(1f).setDuration(delayMillis.toLong())
                    .setListener(RunnableAnimatorListener(this)).start()
            }
        } else if (state == 0) {
            if (focusFlag.compareAndSet(false, true)) {
                // Collapse path: the icon and hint fade in while the field and cancel button fade
                // out.
                searchCount.set(0)
                // Resetting pivot and rotation shows the icon upright before it fades in.
                searchIcon.pivotX = 0f
                searchIcon.rotationY = 0f
                searchIcon.visibility = View.VISIBLE
                searchIcon.animate().setDuration(delayMillis.toLong()).alpha(1.0f)
                    .setListener(ViewShowAnimatorListener(this)).start()

                hintTextView.alpha = 0.0f
                hintTextView.visibility = View.VISIBLE
                // view.animate() reuses one animator per view, so setListener(null) removes the
                // listener the expand branch left on the hint text.
                hintTextView.animate().alpha(1.0f).setDuration(delayMillis.toLong()).setListener(null)
                    .start()

                // The field is made VISIBLE at full alpha before fading to 0; this method itself
                // never sets it GONE.
                mSearchView.alpha = 1.0f
                mSearchView.visibility = View.VISIBLE
                mSearchView.animate().alpha(0.0f).setDuration(delayMillis.toLong()).start()

                cancelButton.alpha = 1.0f
                cancelButton.visibility = View.VISIBLE
                mCancelDivider.visibility = View.VISIBLE
                cancelButton.animate().alpha(0.0f).setDuration(delayMillis.toLong())
                    .setListener(ViewsHideAnimatorListener(this)).start()
            }
        }
    }

    override fun setOnQueryListener(listener: NearSearchView.OnAnimationListener) {
    }

    /**
     * One listener serves the hint text, the cancel button and the navigation button, so a caller
     * that must tell them apart has to check the clicked view.
     */
    override fun setOnCloseClickListener(listener: View.OnClickListener) {
        hintTextView.isClickable = true
        hintTextView.setOnClickListener(listener)
        cancelButton.setOnClickListener(listener)
        val img = mSearchView.navButton
        img.isClickable = true
        img.setOnClickListener(listener)
    }

    override fun setQueryHint(hint: CharSequence?) {
        hintTextView.text = hint
        mSearchView.setQueryHint(hint)
    }

    /**
     * The three collapsed-face and cancel controls all take the iconified flag as their enabled
     * state.
     */
    override fun setIconified(iconified: Boolean) {
        searchIcon.isEnabled = iconified
        hintTextView.isEnabled = iconified
        cancelButton.isEnabled = iconified
    }

    /**
     * Switch between faces with no animation, for setting the state directly.
     */
    override fun setIconSize(state: Int) {
        if (searchCount.get() == state) return

        // Unlike setHintColor, every new value is stored and focusFlag is not consulted. Only 1
        // means expanded; 0, 2 or any other value collapses.
        searchCount.set(state)
        if (state == 1) {
            mSearchView.alpha = 1.0f
            cancelButton.alpha = 1.0f
            mSearchView.visibility = View.VISIBLE
            cancelButton.visibility = View.VISIBLE
            mCancelDivider.visibility = View.VISIBLE
            hintTextView.visibility = View.GONE
            searchIcon.visibility = View.INVISIBLE
            // With no animation to trigger them, the start and focus runnables run here directly,
            // in that order.
            animStartRunnable.run()
            focusRunnable.run()
        } else {
            mSearchView.alpha = 1.0f
            searchIcon.rotationY = 0f
            hintTextView.alpha = 1.0f
            // Clears the query without submitting it (false), so collapsing discards any typed
            // text.
            mSearchView.setQuery("", false)
            mSearchView.visibility = View.GONE
            cancelButton.visibility = View.GONE
            mCancelDivider.visibility = View.GONE
            hintTextView.visibility = View.VISIBLE
            searchIcon.visibility = View.VISIBLE
            // clearRunnable runs before animEndRunnable, after every view already shows the
            // collapsed face.
            clearRunnable.run()
            animEndRunnable.run()
        }
    }

}
