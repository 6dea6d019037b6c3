/*
 * Shared base for search views. Subclasses supply the view setup, the styling setters and the
 * InnerSearchView. The base holds runnables that animation listeners invoke to move focus, the
 * keyboard and IME flags through an animation. focusRunnable and clearRunnable show or hide the
 * soft keyboard and track focus in focusFlag and searchCount. animStartRunnable and
 * animEndRunnable add and then remove the no-extract-UI IME flag around an animation. Size changes
 * reach registered listeners through the static notifyListeners.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.heytap.nearx.uikit.widget.NearSearchView
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

abstract class SearchViewBase {
    abstract fun <T : ViewGroup> initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, viewGroup: T)
    abstract fun setMaxWidth(width: Int)
    abstract fun setIconified(iconified: Boolean)
    abstract fun setIconSize(iconSize: Int)
    abstract fun setTextColor(textColor: Int)
    abstract fun setIconColor(iconColor: Int)
    abstract fun setHintColor(hintColor: Int)
    abstract fun setPadding(padding: Int)
    abstract fun setBackgroundColor(backgroundColor: Int)
    abstract fun setOnCloseClickListener(onCloseListener: View.OnClickListener)
    abstract fun setOnQueryListener(onQueryListener: NearSearchView.OnAnimationListener)
    abstract fun getSearchView(): InnerSearchView
    abstract fun setQueryHint(queryHint: CharSequence?)

    companion object {
        @JvmStatic
        fun notifyListeners(searchViewBase: SearchViewBase, width: Int, height: Int) {
            searchViewBase.listeners?.forEach { onSizeChangedListener ->
                onSizeChangedListener.onSizeChanged(width, height)
            }
        }
    }

    private var listeners: List<NearSearchView.OnSizeChangedListener>? = null
    fun onDetach() {
    }

    /**
     * Set to 2 on animation start, incremented on each focus, and reset to 0 on clear or animation
     * end.
     */
    val searchCount = AtomicInteger(0)
    protected val focusFlag = AtomicBoolean(false)
    val delayMillis: Long = 150L

    /**
     * Shows the keyboard, then marks focus gained and increments searchCount.
     */
    val focusRunnable = Runnable {
        showKeyboard()
        focusFlag.set(true)
        searchCount.incrementAndGet()
    }

    /**
     * Hides the keyboard and resets the focus flag and counter to their initial values.
     */
    val clearRunnable = Runnable {
        hideKeyboard()
        focusFlag.set(false)
        searchCount.set(0)
    }

    val animStartRunnable = Runnable {
        // Adds IME_FLAG_NO_EXTRACT_UI so the input method does not open a fullscreen extract
        // editor during the animation.
        getSearchView().setImeOptions(getSearchView().imeOptions or EditorInfo.IME_FLAG_NO_EXTRACT_UI)

        getSearchView().clearFocus()
        // Telling the view it lost window focus means it gives up focus state on its own as well.
        getSearchView().onWindowFocusChanged(false)
        searchCount.set(2)
        focusFlag.set(false)
    }

    val animEndRunnable = Runnable {
        // and-ing with the inverted flag clears only that bit and keeps the other IME options.
        getSearchView().setImeOptions(getSearchView().imeOptions and EditorInfo.IME_FLAG_NO_EXTRACT_UI.inv())
        getSearchView().clearFocus()
        searchCount.set(0)
    }

    protected fun showKeyboard() {
        val searchAutoCompleteTextView = (getSearchView().searchAutoComplete)
        searchAutoCompleteTextView.run {
            // The text field is made focusable first, because requestFocus has no effect on a view
            // that cannot take focus.
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
        setSoftInputVisible(getSearchView().searchAutoComplete, true)
    }

    protected fun hideKeyboard() {
        getSearchView().clearFocus()
        getSearchView().onWindowFocusChanged(false)
        setSoftInputVisible(getSearchView().searchAutoComplete, false)
    }

    private fun setSoftInputVisible(view: View, visible: Boolean) {
        // Any service that is null or not an InputMethodManager is skipped. Hiding happens only
        // while the input method is active; showing uses flags 0.
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE).takeIf { it is InputMethodManager }?.let { it as InputMethodManager }?.apply {
            if (visible) {
                showSoftInput(view, 0)
            } else if (isActive) {
                hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }
}
