/*
 * Hosts a search field in a LinearLayout and routes nearly every setter to a SearchViewBase
 * delegate chosen in init from the app theme. Construction creates the delegate, hands it this
 * layout through initView, applies the styled gravity and sets the close-click listener.
 * attachToToolbar puts the view into a NearToolbar once. On every call it may also hide the view,
 * queues a reset and updates the delegate's max width. The companion's static helpers expose
 * private state such as the delegate, style and validators outside the instance.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.AnimatedSearchView
import com.heytap.nearx.uikit.internal.widget.InnerSearchView
import com.heytap.nearx.uikit.internal.widget.SearchViewBase
import com.heytap.nearx.uikit.internal.widget.ThemeSearchView
import com.heytap.nearx.uikit.internal.widget.ThemedSearchView
import com.heytap.nearx.uikit.internal.widget.DefaultSearchView

open class NearSearchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val navButton: ImageView
        get() = delegate.getSearchView().navButton

    val searchView: InnerSearchView
        get() = delegate.getSearchView()

    /**
     * Read from the delegate's searchCount on each access; nothing is cached here.
     */
    val state: Int
        get() = delegate.searchCount.get()

    private var toolbar: NearToolbar? = null
    private var initialized = false

    private val delegate: SearchViewBase

    /**
     * Each assignment is forwarded to the delegate's setTextColor; attachToToolbar and
     * applyDefaultState treat 1 as a special mode.
     */
    private var style: Int = 0
        set(value) {
            field = value
            delegate.setTextColor(field)
        }

    /**
     * Null means no checks, so applyDefaultState goes straight to its style branch.
     */
    private var validators: MutableList<ConditionValidator>? = null
    private var gravity = Gravity.TOP

    private val clickListener: View.OnClickListener = NearSearchViewClickListener(this)

    init {
        // Checks run in this order and the first match wins; the delegate must exist before
        // initView and the close-listener setup below.
        if (AppThemeManager.isTypeSeven()) {
            delegate = ThemeSearchView()
        } else if (AppThemeManager.isTypeTwo()) {
            delegate = AnimatedSearchView()
        } else if (AppThemeManager.isTypeThree()) {
            delegate = ThemedSearchView()
        } else {
            delegate = DefaultSearchView()
        }
        delegate.initView(context, attrs, defStyleAttr, this)
        // Gravity defaults to CENTER_VERTICAL when the attribute is absent; the array is recycled
        // right after this single read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.NearSearchView, defStyleAttr, 0)
        setGravity(array.getInt(R.styleable.NearSearchView_android_gravity,
                Gravity.CENTER_VERTICAL))
        array.recycle()

        delegate.setOnCloseClickListener(clickListener)
    }

    fun setCancelButtonColor(@ColorInt color: Int) {
        delegate.setIconColor(color)
    }

    fun setEditHintColor(@ColorInt color: Int) {
        delegate.setBackgroundColor(color)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        delegate.setIconified(enabled)
    }

    fun setNavButtonVisible(visible: Boolean) {
        searchView.navButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnAnimationListener(onAnimationListener: OnAnimationListener) {
        delegate.setOnQueryListener(onAnimationListener)
    }

    fun setOnSearchViewClickListener(listener: OnSearchViewClickListener) {
        searchView.setOnSearchViewClickListener(listener)
    }

    fun setQueryHint(hint: CharSequence?) {
        delegate.setQueryHint(hint)
    }

    fun setTextHintColor(@ColorInt color: Int) {
        delegate.setPadding(color)
    }

    /**
     * The runnable is queued for the UI thread, not run now; post returns false when it could not
     * be queued.
     */
    fun postChildVisibility(visibility: Int): Boolean {
        return post(SearchViewIndexRunnable(this, visibility))
    }

    /**
     * Toolbar insertion happens at most once per instance; the hide, reset and width steps below
     * run on every call.
     */
    fun attachToToolbar() {
        if (!initialized) {
            initialized = true
            // Replace any search view already attached to the toolbar
            val count = toolbar?.childCount ?: 0
            // Only the first NearSearchView child is removed, and the loop breaks at once, so the
            // indices shifted by removeViewAt are never read.
            for (i in 0 until count) {
                val view = toolbar?.getChildAt(i)
                if (view is NearSearchView) {
                    toolbar?.removeViewAt(i)
                    break
                }
            }
            val layoutParams = NearToolbar.NavButtonParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = gravity
            toolbar?.attachView(this, layoutParams)
        }

        // In style 1 the view hides now and queues SearchViewIndexRunnable with VISIBLE.
        if (style == 1) {
            visibility = View.GONE
            postChildVisibility(View.VISIBLE)
        }
        // Queued on every call, so repeated calls schedule several resets.
        postDelayed(SearchViewResetRunnable(this), delegate.delayMillis)

        delegate.setMaxWidth(style)
    }
    interface OnAnimationListener
    interface OnSearchViewClickListener {
        fun onSearchViewClick()
    }

    interface OnSizeChangedListener {
        fun onSizeChanged(w: Int, h: Int)
    }

    interface ConditionValidator {
        fun isValid(): Boolean
    }

    companion object {

        @JvmStatic
        fun applyDefaultState(view: NearSearchView) {
            var isValid: Boolean = false
            // The non-short-circuit or calls every validator; any true result ends the method.
            view.validators?.forEach { isValid = isValid or it.isValid() }
            if (isValid) return
            // Style 1 re-runs attachToToolbar; otherwise 0 goes to setHintColor, where
            // applyAltState passes 1.
            if (view.style == 1) {
                view.attachToToolbar()
            } else {
                view.delegate.setHintColor(0)
            }
        }

        @JvmStatic
        fun applyAltState(view: NearSearchView) {
            view.delegate.setHintColor(1)
        }

        @JvmStatic
        fun setChildVisibility(view: NearSearchView, visibility: Int) {
            view.setToolBarChildVisibility(visibility)
        }

        @JvmStatic
        fun getDelegate(view: NearSearchView): SearchViewBase {
            return view.delegate
        }
    }

    private fun setToolBarChildVisibility(visibility: Int) {
        val count = toolbar?.childCount ?: 0
        for (i in 0 until count) {
            // The identity check leaves this view alone, so only its siblings change; with no
            // toolbar the count is 0.
            if (toolbar?.getChildAt(i) !== this) {
                toolbar?.getChildAt(i)?.visibility = visibility
            }
        }
    }
}
