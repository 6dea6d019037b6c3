/*
 * Shows a single-line text input as a preference row. One NearEditText is created up front and
 * moved into the edittext_container of each bound row. The text lives in two places, the edit text
 * itself and the content field. In ellipsize mode, content drives display, persistence and
 * dependency state; otherwise the edit text is read directly. InputTextWatcher copies typed text
 * into content and drives the clear button's visibility through the companion accessors. Whether
 * XML sets a title decides the text size, how the clear button behaves and which edge the text
 * aligns to.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.widget.NearEditText
import java.util.Locale

open class NearInputPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.nxInputPreferenceStyle, defStyleRes: Int = 0) : NearPreference(context, attrs, defStyleAttr) {

    /**
     * Holds the text used for display and persistence in ellipsize mode; in non-ellipsize mode it
     * only mirrors the last value passed to setContent.
     */
    private var content: CharSequence? = null

    private var hint: CharSequence? = null

    /**
     * When true, getDisplayText and setContent work through content rather than the edit text. It
     * defaults to true when the XML attribute is absent and is forced false on bind when a
     * password transformation is set.
     */
    private var ellipsize: Boolean = false

    /**
     * One instance is reused across binds, so its text, focus and listeners outlive any single row
     * view.
     */
    val editText: NearEditText

    private var textWatcher: InputTextWatcher? = null

    /**
     * Read and written only through the companion accessors.
     */
    private var syncEnabled: Boolean = false

    /**
     * Fixed at construction from the XML android:title attribute alone; a title set later in code
     * does not change it.
     */
    private val hasTitle: Boolean

    private var clearButton: ImageView? = null

    /**
     * Read on every bind to either request or clear focus on the edit text, so the focus state
     * carries over when the row is rebound.
     */
    private var focusRequested: Boolean = false

    init {
        editText = NearEditText(context, attrs, R.attr.NearEditTextLineStyle)
        editText.setHintEnabled(true)
        editText.uiAndHintUtil.setHintAnimationEnabled(false)
        editText.uiAndHintUtil.setBackgroundMode(0)
        // Both stroke paints are fully transparent, so no underline is drawn
        val edtPaint = Paint()
        edtPaint.color = 0x00FFFFFF
        edtPaint.strokeWidth = 0f
        val focusPaint = Paint()
        focusPaint.color = 0x00FFFFFF
        focusPaint.strokeWidth = 0f
        editText.uiAndHintUtil.setNormalPaint(edtPaint)
        editText.uiAndHintUtil.setFocusPaint(focusPaint)
        editText.id = android.R.id.input
        editText.applyDefaultStyle()
        editText.setSingleLine(true)
        // Keeps the side padding, zeroes the top and lowers the bottom by 10dp converted to
        // pixels. For example, at density 3 a 45px bottom becomes 15px.
        editText.setPadding(editText.paddingLeft, 0, editText.paddingRight, (editText.paddingBottom - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, editText.resources.displayMetrics)).toInt())
        // Reads content, hint and ellipsize from the preference's own attributes; ellipsize
        // defaults to true.
        var typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.NXColorInputPreference, defStyleAttr, 0)
        content = typedArray.getText(R.styleable.NXColorInputPreference_nxContent)
        hint = typedArray.getText(R.styleable.NXColorInputPreference_nxHint)
        ellipsize = typedArray.getBoolean(R.styleable.NXColorInputPreference_nxEllipsize, true)
        typedArray.recycle()
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.NXTextView, defStyleAttr, 0)
        val selectAllOnFocus = typedArray.getBoolean(R.styleable.NXTextView_android_selectAllOnFocus, false)
        if (selectAllOnFocus) {
            // The runnable is posted to run SELECT_ALL_DELAY (100) ms later rather than during
            // construction.
            editText.postDelayed(SelectAllRunnable(this), SELECT_ALL_DELAY.toLong())
        }
        typedArray.recycle()
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.NXPreference, defStyleAttr, 0)
        hasTitle = typedArray.getText(R.styleable.NXPreference_android_title) != null
        typedArray.recycle()
        editText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        editText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        // With a title, the direction is set opposite to the locale's, so START gravity lands on
        // the far edge. In an LTR locale, layoutDirection RTL puts the text against the right
        // side. Without a title, the text follows the locale.
        if (hasTitle) {
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                editText.layoutDirection = View.LAYOUT_DIRECTION_LTR
            } else {
                editText.layoutDirection = View.LAYOUT_DIRECTION_RTL
            }
        } else {
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                editText.layoutDirection = View.LAYOUT_DIRECTION_RTL
            } else {
                editText.layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The container is looked up by id; row layouts without it skip reparenting.
        val group = holder.findViewById(R.id.edittext_container) as? ViewGroup
        if (group != null) {
            val lastEditText = group.findViewById<EditText>(android.R.id.input)
            // Reparents only when the container holds a different input view. The edit text is
            // first detached from its old parent, because a view that still has a parent cannot be
            // added to another group.
            if (editText !== lastEditText) {
                (editText.parent as? ViewGroup)?.removeView(editText)
                group.removeAllViews()
                group.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        clearButton = holder.findViewById(android.R.id.button1) as? ImageView
        val clearButton = clearButton
        // All of the following setup runs only when the row layout has a button1 ImageView.
        if (clearButton != null) {
            // With a title, the clear button is removed from the layout and the field uses fixed
            // 14sp text at 20dp height. Without one, the button starts INVISIBLE so it keeps its
            // space, the text matches the title's pixel size and the button gets a click listener.
            if (hasTitle) {
                clearButton.visibility = View.GONE
                editText.setTextSize(14f)
                editText.uiAndHintUtil.updateLabelState()
                editText.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, editText.resources.displayMetrics).toInt()
            } else {
                clearButton.visibility = View.INVISIBLE
                val textView = holder.findViewById(android.R.id.title) as TextView
                val textSize = textView.textSize
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                editText.uiAndHintUtil.updateLabelState()
                clearButton.setOnClickListener(ClearClickListener(clearButton, this, holder))
            }
            // Masked text is never routed through content, so getDisplayText falls back to the
            // edit text's own text.
            if (editText.transformationMethod is PasswordTransformationMethod) {
                ellipsize = false
            }
            val text = getDisplayText()
            if (!TextUtils.isEmpty(text)) {
                // Posted to run on a later pass of the main thread rather than inside the bind.
                editText.post(TruncateRunnable(text, this, holder))
            }
            val hint = getHint()
            if (!TextUtils.isEmpty(hint)) {
                editText.setTopHint(hint)
            }
            if (focusRequested) {
                editText.requestFocus()
            } else {
                editText.clearFocus()
            }
            editText.isEnabled = isEnabled
            // Replaced on every bind so that it refers to the current holder.
            editText.onFocusChangeListener = FocusChangeListener(this, holder)
        }
    }

    /**
     * Tapping anywhere on the row moves focus into the edit text.
     */
    override fun onClick() {
        editText.requestFocus()
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        return a.getString(index)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Requires an exact class match, so any other state, including a SavedState subclass, goes
        // straight to the superclass.
        if (state != null && state.javaClass == SavedState::class.java) {
            val myState = state as SavedState
            super.onRestoreInstanceState(myState.superState)
            setContent(myState.text)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // Persistent preferences are restored from storage, so only non-persistent ones carry
        // their text in the saved state.
        if (isPersistent) {
            return superState
        }
        val myState = SavedState(superState!!)
        if (content != null) {
            myState.text = content!!.toString()
        }
        return myState
    }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        // Nothing is applied unless XML supplied nonempty content, and that content is the
        // fallback when reading the persisted string.
        if (TextUtils.isEmpty(content)) {
            return
        }
        setContent(if (restorePersistedValue) getPersistedString(content.toString()) else defaultValue as String)
    }

    override fun shouldDisableDependents(): Boolean {
        // Dependents are disabled when there is no display text, such as an empty field, or when
        // the superclass says so.
        return TextUtils.isEmpty(getDisplayText()) || super.shouldDisableDependents()
    }

    fun getHint(): CharSequence? {
        return hint
    }

    fun getDisplayText(): CharSequence? {
        return if (!ellipsize) {
            editText.text
        } else content
    }

    fun setContent(content: CharSequence?) {
        // Non-ellipsize mode only writes the edit text and the field. Nothing is persisted, and no
        // change or dependency notification is sent.
        if (!ellipsize) {
            editText.setText(content)
            this.content = content
            return
        }
        if (!TextUtils.equals(this.content, content)) {
            notifyChanged()
        }
        // Blocking state is sampled before and after the update so dependents are told only when
        // it flips. For example, content going from empty to "abc" turns blocking from true to
        // false (unless the superclass blocks) and calls notifyDependencyChange(false).
        val wasBlocking = shouldDisableDependents()
        this.content = content
        // A null content is stored in the field but not persisted.
        if (content != null) {
            persistString(content.toString())
        }
        val isBlocking = shouldDisableDependents()
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking)
        }
    }

    private fun isValidXmlChar(c: Char): Boolean {
        return c != '\u0000' &&
                c != '\t' &&
                c != '\n' &&
                c != '\r' &&
                (c < ' ' || c > '\uD7FF') &&
                (c < '\uE000' || c > '\uFFFD') &&
                (c.toInt() < 0x10000 || c.toInt() > 0x10FFFF)
    }

    /**
     * Carries the text across a state save and restore. The string is written after the superclass
     * data and read back in the same order.
     */
    class SavedState : Preference.BaseSavedState {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }

        var text: String? = null

        constructor(superState: Parcelable) : super(superState)

        constructor(source: Parcel) : super(source) {
            text = source.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(text)
        }
    }

    internal inner class InputTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable) {
            // Text that contains the ellipsis is treated as a shortened display string and is not
            // stored, so content keeps the full value.
            if (!s.toString().contains(ELLIPSIS) && isEllipsize(this@NearInputPreference)) {
                setContentField(this@NearInputPreference, s.toString())
            }
            // canFocus is always true here, so the button follows only the title and whether
            // content is empty.
            updateClearButton(this@NearInputPreference, true, TextUtils.isEmpty(getContent(this@NearInputPreference)))
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }


    /**
     * These accessors take the instance as _this, giving code in the module access to private
     * fields without widening their visibility.
     */
    companion object {
        private const val SELECT_ALL_DELAY = 100
        private var ELLIPSIS = "..."

        /** The mark that ends a shortened display text. */
        internal fun getEllipsis(): String {
            return ELLIPSIS
        }

        internal fun setFocusRequested(_this: NearInputPreference, value: Boolean) {
            _this.focusRequested = value
        }

        internal fun setTextWatcher(_this: NearInputPreference, value: InputTextWatcher?) {
            _this.textWatcher = value
        }

        internal fun isPreferenceCharValid(_this: NearInputPreference, c: Char): Boolean {
            return _this.isValidXmlChar(c)
        }

        internal fun isSyncEnabled(_this: NearInputPreference): Boolean {
            return _this.syncEnabled
        }

        internal fun setSyncEnabled(_this: NearInputPreference, value: Boolean) {
            _this.syncEnabled = value
        }

        internal fun isEllipsize(_this: NearInputPreference): Boolean {
            return _this.ellipsize
        }

        internal fun setContentField(_this: NearInputPreference, value: CharSequence?) {
            _this.content = value
        }

        internal fun getContent(_this: NearInputPreference): CharSequence? {
            return _this.content
        }

        internal fun getTextWatcher(_this: NearInputPreference): InputTextWatcher? {
            return _this.textWatcher
        }

        /**
         * Titled rows always hide the button with GONE. Untitled rows show it only when canFocus
         * is true and the text is nonempty; otherwise it is INVISIBLE, so the layout width stays
         * the same.
         */
        internal fun updateClearButton(_this: NearInputPreference, canFocus: Boolean, emptyText: Boolean) {
            val clearButton = _this.clearButton
            if (clearButton != null) {
                if (_this.hasTitle) {
                    clearButton.visibility = View.GONE
                } else if (canFocus && !emptyText) {
                    clearButton.visibility = View.VISIBLE
                } else {
                    clearButton.visibility = View.INVISIBLE
                }
            }
        }
    }
}
