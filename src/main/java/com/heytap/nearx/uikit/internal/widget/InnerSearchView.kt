/*
 * Extends the AppCompat SearchView so callers can reach views in its inflated layout and learn
 * when the query text field is clicked. During construction it looks up the container, the cancel,
 * close and more buttons, and the text field by id. If any of these is absent from the layout,
 * `!!` throws a NullPointerException. The text field is an InnerSearchAutoComplete, which wraps
 * each click listener set on it so that a registered OnSearchViewClickListener runs after the
 * ordinary listener.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import androidx.annotation.RestrictTo
import androidx.appcompat.widget.SearchView
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.widget.NearSearchView.OnSearchViewClickListener

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class InnerSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.searchViewStyle
) : SearchView(
    context, attrs, defStyleAttr
) {
    private val innerSearchAutoComplete: InnerSearchAutoComplete
    /**
     * Exposes the same instance as the private field, typed as the platform class so callers need
     * not know the nested subclass.
     */
    val searchAutoComplete: AutoCompleteTextView
        get() = innerSearchAutoComplete

    /**
     * The wrapper reads this property when a click happens, so the listener may be set before or
     * after setOnClickListener. It fires only for clicks routed through a wrapped listener.
     */
    fun setOnSearchViewClickListener(listener: OnSearchViewClickListener) {
        innerSearchAutoComplete.onSearchViewClickListener = listener
    }

    /**
     * These initializers run after the SearchView constructor has inflated its layout; a missing
     * id throws at construction.
     */
    val container: ViewGroup = findViewById<ViewGroup>(R.id.container)!!
    val navButton: ImageView = findViewById<ImageView>(R.id.animated_cancel)!!
    val closeButton: ImageView = findViewById<ImageView>(R.id.search_close_btn)!!
    val moreButton: ImageView

    class InnerSearchAutoComplete : SearchView.SearchAutoComplete {
        constructor(context: Context) : super(context)
        constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
        )

        constructor(context: Context, attrs: AttributeSet) : super(
            context,
            attrs,
            androidx.appcompat.R.attr.autoCompleteTextViewStyle
        )

        /**
         * Skips the inherited handling and never consumes a key before the input method sees it.
         */
        override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
            return false
        }

        var onSearchViewClickListener: OnSearchViewClickListener? = null

        /**
         * Every listener, including null, is wrapped, so a non-null wrapper is installed and the
         * search-view callback can run even without an ordinary listener.
         */
        override fun setOnClickListener(listener: OnClickListener?) {
            super.setOnClickListener(WrappedOnClickListener(listener))
        }

        /**
         * Declared inner so that onClick reads the enclosing view's current
         * onSearchViewClickListener at click time.
         */
        inner class WrappedOnClickListener(private val mOnClickListener: OnClickListener?) :
            OnClickListener {

            /**
             * The ordinary listener runs first, then the search-view callback; either is skipped
             * when null.
             */
            override fun onClick(v: View?) {
                mOnClickListener?.onClick(v)
                onSearchViewClickListener?.onSearchViewClick()

            }
        }

    }

    /**
     * Assigns the two fields declared without initializers. Kotlin runs this block after the
     * property initializers above it, in source order.
     */
    init {
        innerSearchAutoComplete = findViewById<InnerSearchAutoComplete>(R.id.search_src_text)!!
        moreButton = findViewById<ImageView>(R.id.more_button)!!
    }
}
