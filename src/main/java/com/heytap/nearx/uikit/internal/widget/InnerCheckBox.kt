/*
 * The state setter handles every change: it stores the value, refreshes drawable state so only the
 * checked state adds state_checked, rebuilds the box, then calls the app listener and then the
 * widget listener. Clicks reach it through toggle, and a restore reaches it through the SavedState
 * parcel.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.heytap.nearx.uikit.utils.ThemeColorUtils
import com.heytap.nearx.uikit.R

/**
 * Three-state check box: unchecked (0), partly checked (1, e.g. "some of a group") and checked (2).
 * A click toggles between checked and unchecked. The box is drawn before the text; state changes
 * reach the listener and survive a save and restore of the view state.
 */
open class InnerCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    /** Told of every state change. */
    interface OnStateChangeListener {
        fun onStateChanged(buttonView: InnerCheckBox, newState: Int)
    }

    private var stateListener: OnStateChangeListener? = null
    private var widgetStateListener: OnStateChangeListener? = null
    /**
     * Guards against re-entry: if a listener sets state during its callback, the nested set stores
     * and redraws but notifies nobody, and the outer call still passes its own value to the second
     * listener.
     */
    private var broadcasting = false

    var state: Int = STATE_UNCHECKED
        set(value) {
            // An unchanged value returns here, so nothing redraws and no listener fires.
            if (field == value) return
            field = value
            refreshDrawableState()
            updateBox()
            if (broadcasting) return
            broadcasting = true
            stateListener?.onStateChanged(this, value)
            widgetStateListener?.onStateChanged(this, value)
            broadcasting = false
        }

    init {
        isClickable = true
        // state is declared above this block, so its initial unchecked value is already set when
        // the first box is built.
        updateBox()
    }

    fun setOnStateChangeListener(listener: OnStateChangeListener?) {
        stateListener = listener
    }

    /**
     * A second listener, for the widget that hosts the box (e.g. a preference row), so the app's
     * own listener stays in place.
     */
    fun setOnStateChangeWidgetListener(listener: OnStateChangeListener?) {
        widgetStateListener = listener
    }

    /** Checked becomes unchecked; any other state becomes checked. */
    open fun toggle() {
        state = if (state == STATE_CHECKED) STATE_UNCHECKED else STATE_CHECKED
    }

    override fun performClick(): Boolean {
        // Toggling first means a click listener run by super.performClick already sees the new
        // state.
        toggle()
        return super.performClick()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved for state_checked, which mergeDrawableStates writes into the
        // spare space of the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (state == STATE_CHECKED) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    private fun updateBox() {
        // 20dp in pixels; at density 3 this is 60, giving corners of 12, a stroke of 6 on an
        // unchecked box and text padding of 30.
        val size = (resources.displayMetrics.density * 20).toInt()
        val color = ThemeColorUtils.getAttrColor(context, R.attr.nxTintControlNormal, 0xFF2D7DF6.toInt())
        val box = GradientDrawable()
        box.cornerRadius = size / 5f
        box.setSize(size, size)
        when (state) {
            STATE_CHECKED -> box.setColor(color)
            STATE_PARTIAL -> {
                // Keeps the colour's low 24 bits and sets alpha to 0x80, so the fallback
                // 0xFF2D7DF6 becomes 0x802D7DF6.
                box.setColor(color and 0x00FFFFFF or 0x80000000.toInt())
            }
            else -> box.setStroke(Math.max(1, size / 10), 0x61000000)
        }
        // A relative start drawable puts the box before the text in both left-to-right and
        // right-to-left layouts.
        setCompoundDrawablesRelativeWithIntrinsicBounds(box, null, null, null)
        compoundDrawablePadding = if (text.isNullOrEmpty()) 0 else size / 2
    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState(), state)
    }

    override fun onRestoreInstanceState(saved: Parcelable?) {
        if (saved !is SavedState) {
            super.onRestoreInstanceState(saved)
            return
        }
        super.onRestoreInstanceState(saved.superState)
        // This goes through the setter, so listeners fire when the restored value differs from the
        // current one.
        state = saved.checkState
    }

    internal class SavedState : BaseSavedState {
        val checkState: Int

        constructor(superState: Parcelable?, checkState: Int) : super(superState) {
            this.checkState = checkState
        }

        constructor(source: Parcel) : super(source) {
            // Reads in the order writeToParcel writes: the base state first, then the int.
            checkState = source.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(checkState)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState = SavedState(source)
                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        const val STATE_UNCHECKED = 0
        const val STATE_PARTIAL = 1
        const val STATE_CHECKED = 2
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)

        @JvmStatic
        fun getCheckedState(): Int = STATE_CHECKED

        @JvmStatic
        fun getUncheckedState(): Int = STATE_UNCHECKED

        /** The state a "select all" box shows when every item is chosen. */
        @JvmStatic
        fun getSelectAllState(): Int = STATE_CHECKED
    }
}
