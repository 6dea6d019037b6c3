/*
 * Builds a search widget from an inflated layout holding an InnerSearchView, a search icon and a
 * hint text, and switches it between a hint state (icon and hint shown) and a search state (input
 * field shown). setIconSize jumps between the states at once. setHintColor animates the switch in
 * two phases of delayMillis each: outgoing views fade in the first phase and incoming views in the
 * second. The current mode lives in the inherited searchCount, and focusFlag's compareAndSet gates
 * the start of each animated switch. initView must run first, because it assigns the lateinit
 * views that every other method uses and applies the NearSearchView styled attributes.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.animation.PathInterpolatorCompat

import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DensityUtils
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.widget.NearSearchView

internal class AnimatedSearchView : SearchViewBase() {

    /**
     * Input field for the search state; setIconSize(0) sets it GONE and empties its query.
     */
    private lateinit var searchView: InnerSearchView
    /**
     * Internal so the companion accessors and the listener objects built with this instance can
     * reach it.
     */
    internal lateinit var searchIcon: ImageView
    internal lateinit var hintTextView: TextView

    // Switches between the hint state (0) and the search state (1) without animation
    override fun setIconSize(iconifyConfiguration: Int) {
        // A call with the current mode returns at once, so the runnables do not run twice.
        if (searchCount.get() != iconifyConfiguration) {
            searchCount.set(iconifyConfiguration)
            if (iconifyConfiguration == 1) {
                searchView.alpha = 1f
                searchView.visibility = View.VISIBLE
                hintTextView.visibility = View.GONE
                searchIcon.visibility = View.INVISIBLE
                // animStartRunnable runs before focusRunnable, both synchronously on the calling
                // thread.
                this.animStartRunnable.run()
                this.focusRunnable.run()
                return
            }
            // Resetting rotation, alpha and scale undoes what setHintColor(1) leaves behind, such
            // as an icon at scale 0.5 and alpha 0.
            searchView.alpha = 1f
            searchIcon.rotationY = 0f
            searchIcon.alpha = 1f
            searchIcon.scaleX = 1f
            searchIcon.scaleY = 1f
            hintTextView.alpha = 1f
            // Empties the query so the field is blank the next time the search state opens.
            searchView.setQuery("", false)
            searchView.visibility = View.GONE
            hintTextView.visibility = View.VISIBLE
            searchIcon.visibility = View.VISIBLE
            this.clearRunnable.run()
            this.animEndRunnable.run()
        }
    }

    // Animates between the hint state (0) and the search state (1)
    override fun setHintColor(iconifiedMode: Int) {
        // searchCount changes when an animation starts, not when it ends, so a repeated request
        // during the animation also returns here.
        if (searchCount.get() == iconifiedMode) {
            return
        }
        if (iconifiedMode == 1) {
            // Succeeds only while focusFlag is false and leaves it true, so no second animated
            // switch starts from here until the flag is cleared.
            if (this.focusFlag.compareAndSet(false, true)) {
                searchCount.set(1)
                // Start values are set explicitly so the fade begins at full size and opacity even
                // if an earlier animation stopped midway.
                searchIcon.scaleX = 1f
                searchIcon.scaleY = 1f
                searchIcon.alpha = 1f
                searchIcon.rotationY = 0f
                // Phase one has no start delay; with delayMillis 150, the icon is gone at 150 ms
                // and the field, delayed by 150 ms, is fully shown at 300 ms.
                searchIcon.animate()
                    .setDuration(delayMillis)
                    .alpha(0f)
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .setStartDelay(0)
                    .setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.6f, 1f))
                    .setListener(InvisibleOnEndListener(this))
                    .start()
                hintTextView.alpha = 1f
                hintTextView.animate()
                    .alpha(0f)
                    .setDuration(delayMillis)
                    .setStartDelay(0)
                    .setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.6f, 1f))
                    .start()
                // VISIBLE at alpha 0 makes the field take its layout space at once, while it only
                // appears after the start delay.
                searchView.alpha = 0f
                searchView.visibility = View.VISIBLE
                searchView.animate()
                    .alpha(1f)
                    .setDuration(delayMillis)
                    .setStartDelay(delayMillis)
                    .setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.6f, 1f))
                    .setListener(GoneOnEndListener(this))
                    .start()
                // The nav button grows from half to full size during the same second phase as the
                // field fade-in.
                searchView.navButton.scaleX = 0.5f
                searchView.navButton.scaleY = 0.5f
                searchView.navButton.animate()
                    .setDuration(delayMillis)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setStartDelay(delayMillis)
                    .setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.6f, 1f))
                    .start()
            }
            return
        }
        // Modes other than 0 and 1 fall through without any effect.
        if (iconifiedMode == 0) {
            if (this.focusFlag.compareAndSet(false, true)) {
                searchCount.set(0)
                // The icon and hint start hidden at half scale and appear in phase two, after the
                // field has faded out in phase one.
                searchIcon.visibility = View.VISIBLE
                searchIcon.scaleX = 0.5f
                searchIcon.scaleY = 0.5f
                searchIcon.alpha = 0f
                searchIcon.rotationY = 0f
                searchIcon.animate()
                    .setDuration(delayMillis)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setStartDelay(delayMillis)
                    .setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.6f, 1f))
                    .setListener(EndRunListener(this))
                    .start()
                hintTextView.alpha = 0f
                hintTextView.visibility = View.VISIBLE
                hintTextView.animate()
                    .alpha(1f)
                    .setDuration(delayMillis)
                    .setStartDelay(delayMillis)
                    .setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.6f, 1f))
                    .start()
                // The field is set VISIBLE so its fade-out can be seen; this method never sets it
                // GONE.
                searchView.alpha = 1f
                searchView.visibility = View.VISIBLE
                searchView.animate()
                    .alpha(0f)
                    .setDuration(delayMillis)
                    .setStartDelay(0)
                    .setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.6f, 1f))
                    .setListener(StartRunListener(this))
                    .start()
                searchView.navButton.scaleX = 1f
                searchView.navButton.scaleY = 1f
                searchView.navButton.animate()
                    .setDuration(delayMillis)
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .setStartDelay(0)
                    .setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.6f, 1f))
                    .start()
            }
        }
    }

    override fun getSearchView(): InnerSearchView {
        return searchView
    }

    /**
     * Only the value 1 has an effect: it removes the container background and makes both buttons
     * 36 dp squares. Nav padding of 6 dp leaves a 24 dp icon area, and close padding of 10 dp
     * leaves 16 dp.
     */
    override fun setTextColor(fontColor: Int) {
        if (fontColor == 1) {
            searchView.container.background = null
            var layoutParams = searchView.navButton.layoutParams
            // Margins and size change only for margin-capable params; the padding below applies
            // either way.
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.marginStart = 0
                layoutParams.marginEnd = 0
                layoutParams.width = DensityUtils.dpToPx(36)
                layoutParams.height = DensityUtils.dpToPx(36)
            }
            val navPadding = DensityUtils.dpToPx(6)
            searchView.navButton.setPadding(
                navPadding, navPadding,
                navPadding, navPadding
            )
            layoutParams = searchView.closeButton.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.marginStart = 0
                layoutParams.marginEnd = 0
                layoutParams.width = DensityUtils.dpToPx(36)
                layoutParams.height = DensityUtils.dpToPx(36)
            }
            val closePadding = DensityUtils.dpToPx(10)
            searchView.closeButton.setPadding(
                closePadding, closePadding,
                closePadding, closePadding
            )
        }
    }

    override fun setIconColor(iconColor: Int) {
        //no impl
    }

    /**
     * The three views are found in target, since the layout inflates into it; a missing id makes
     * the non-null assertion throw.
     */
    override fun <T : ViewGroup> initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, target: T) {
        val inflate = View.inflate(context, R.layout.nx_search_view_layout_theme2, target)
        searchView = inflate.findViewById(R.id.animated_search_view)!!
        searchIcon = inflate.findViewById(R.id.animated_search_icon)!!
        hintTextView = inflate.findViewById(R.id.animated_hint)!!
        // Recycled at the end of this method, after every attribute has been read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NearSearchView, defStyleAttr, 0)
        var drawable = DrawableUtils.getDrawable(context, R.drawable.nx_search_view_back_theme2)
        if (drawable != null) {
            // The back arrow is tinted with the toolbar popup color, not with a styled attribute.
            searchView.navButton
                .setImageDrawable(DrawableUtils.tintDrawable(drawable, context.resources.getColor(R.color.nx_toolbar_popup_window_color)))
        }

        // Each optional attribute overrides the layout default only when it is present.
        if (typedArray.hasValue(R.styleable.NearSearchView_nxSearchBackground)) {
            searchView.container.background = DrawableUtils.getDrawable(context, typedArray, R.styleable.NearSearchView_nxSearchBackground)
        }
        val mSearchSrcTextView = searchView.searchAutoComplete
        // The resource-id overload of setTextCursorDrawable exists only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mSearchSrcTextView != null) {
            mSearchSrcTextView.setTextCursorDrawable(R.drawable.nx_cursor_default)
        }
        // The size is read in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second time.
        mSearchSrcTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(
            R.styleable.NearSearchView_nxInputTextSize, context.resources.getDimensionPixelSize(R.dimen.NXcolor_search_view_input_text_size)).toFloat())
        mSearchSrcTextView.setTextColor(typedArray.getColor(
            R.styleable.NearSearchView_nxInputTextColor, context.resources.getColor(R.color.NXcolor_search_view_input_text_color)))

        mSearchSrcTextView.setHintTextColor(typedArray.getColor(R.styleable.NearSearchView_nxInputHintTextColor, context.resources.getColor(R.color.nx_search_view_hint_text_color)))

        val hasValue = typedArray.hasValue(R.styleable.NearSearchView_nxNormalHintColor)

        // One color list serves as both the text and the hint color of hintTextView.
        val textColor: ColorStateList = when (hasValue) {
            true -> typedArray.getColorStateList(
                R.styleable.NearSearchView_nxNormalHintColor)!!
            false -> context.resources.getColorStateList(R.color.nx_color_search_view_hint_color_selector)
        }
        hintTextView.setHintTextColor(textColor)
        hintTextView.setTextColor(textColor)
        // The same hint goes to the hint view and the field, so both states show the same label.
        if (typedArray.hasValue(R.styleable.NearSearchView_nxSearchHint)) {
            val hint: CharSequence? = typedArray.getString(R.styleable.NearSearchView_nxSearchHint)
            hintTextView.text = hint
            searchView.queryHint = hint
        }
        if (typedArray.hasValue(R.styleable.NearSearchView_nxNormalBackground)) {
            hintTextView.background = DrawableUtils.getDrawable(context, typedArray, R.styleable.NearSearchView_nxNormalBackground)
        }
        if (typedArray.hasValue(R.styleable.NearSearchView_nxColorSearchIcon)) {
            searchIcon.setImageDrawable(DrawableUtils.getDrawable(context, typedArray, R.styleable.NearSearchView_nxColorSearchIcon))
        }
        // The close icon is replaced only when a view with this id is found.
        val mSearchCloseBtnView = searchView.findViewById<View>(R.id.search_close_btn)
        if (mSearchCloseBtnView != null) {
            drawable = DrawableUtils.getDrawable(context, R.drawable.nx_search_view_close_theme2)
            (mSearchCloseBtnView as ImageView).setImageDrawable(drawable)
        }
        typedArray.recycle()
    }

    override fun setMaxWidth(maxLiniment: Int) {
        hideKeyboard()
    }

    /**
     * One listener serves the hint text, shown in the hint state, and the nav button, shown in the
     * search state.
     */
    override fun setOnCloseClickListener(listener: View.OnClickListener) {
        this.hintTextView.isClickable = true
        this.hintTextView.setOnClickListener(listener)
        val navButton = this.searchView.navButton
        navButton.isClickable = true
        navButton.setOnClickListener(listener)
    }

    override fun setPadding(cusDividerColor: Int) {
        // Colors the input field's hint, not its text.
        searchView.searchAutoComplete.setHintTextColor(cusDividerColor)
    }

    override fun setQueryHint(hint: CharSequence?) {
        hintTextView.text = hint
        searchView.queryHint = hint
    }

    override fun setBackgroundColor(selectDividerColor: Int) {
        // Replaces the color list that initView set on the hint view with a single color.
        hintTextView.setTextColor(selectDividerColor)
    }

    override fun setOnQueryListener(listener: NearSearchView.OnAnimationListener) {
        //no impl
    }

    override fun setIconified(enabled: Boolean) {
        // Only the hint-state views change; the search field keeps its enabled state.
        searchIcon.isEnabled = enabled
        hintTextView.isEnabled = enabled
    }

    companion object {
        @JvmStatic
        fun getHintTextView(animatedSearchView: AnimatedSearchView) = animatedSearchView.hintTextView

        @JvmStatic
        fun getSearchIcon(animatedSearchView: AnimatedSearchView) = animatedSearchView.searchIcon
    }
}
