/*
 * Switch preference whose switch widget is synced to the preference's checked state, with click,
 * touch and title-icon handling added at bind time. Tactile feedback and bar color are kept in
 * fields until onBindViewHolder finds a NearSwitch and applies them. Checked changes from the
 * widget go through callChangeListener. Rejected changes are reverted on the widget, and accepted
 * ones are stored with setChecked.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.DelegateFactory
import com.heytap.nearx.uikit.internal.widget.IconSpan
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceHelper
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.widget.NearSwitch

open class NearSwitchPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.NearSwitchPreferenceStyle
) : SwitchPreference(context, attrs, defStyle, 0) {

	/**
	 * One listener instance, reattached on every bind.
	 */
	private val checkedListener = this.CheckedChangeListener()

	/**
	 * A value of -1 means no bar color was set; onBindViewHolder applies only other values.
	 */
	private var mBarCheckedColor: Int = 0

	/**
	 * Handed to the switch on every bind, whether or not setTactileFeedback was called.
	 */
	private var mPendingTactileFeedback = false
	private var mSwitchView: NearSwitch? = null

	private lateinit var mDelegate: NearPreferenceHelper

	init {
	    val delegate = DelegateFactory.createNearPreferenceDelegate()
	    mDelegate = delegate
	    mBarCheckedColor = -1
	    // The delegate reads styled attributes using the same defStyle that is passed to
	    // SwitchPreference.
	    mDelegate.initAttributes(context, attrs, defStyle, 0)
	    val listSelector = R.drawable.nx_group_list_selector_item
	}

	fun setTactileFeedback(isTactileFeedback: Boolean) {
	    if (mSwitchView != null) {
	        mSwitchView!!.setTactileFeedbackEnabled(isTactileFeedback)
	    } else {
	        // Applied once the switch view is bound
	        mPendingTactileFeedback = isTactileFeedback
	    }
	}

	override fun onBindViewHolder(view: PreferenceViewHolder) {
	    var switchWidget: View?
	    var disableDependentsState: Boolean
	    var mNearSwitch: NearSwitch
	    val viewById = view.findViewById(android.R.id.summary)
	    val textView = viewById as? TextView
	    textView?.setOnTouchListener(ParentInterceptTouchListener(this))
	    // LinkMovementMethod makes link spans in the summary clickable.
	    textView?.movementMethod = LinkMovementMethod.getInstance()
	    
	    switchWidget = view.findViewById(R.id.switchWidget)
	    if (switchWidget is Checkable) {
	        disableDependentsState = switchWidget is CompoundButton
	        // The listener is detached before setChecked, so syncing the widget to the stored
	        // state does not call callChangeListener.
	        if (disableDependentsState) {
	            (switchWidget as CompoundButton).setOnCheckedChangeListener(null)
	        }
	        (switchWidget as Checkable).setChecked(isChecked)
	        if (disableDependentsState) {
	            if (switchWidget is NearSwitch) {
	                mSwitchView = switchWidget
	                if (mSwitchView != null) {
	                    mSwitchView!!.markLaidOut()
	                }
	                if (mSwitchView != null) {
	                    mSwitchView!!.setTactileFeedbackEnabled(mPendingTactileFeedback)
	                }
	                // The color can only take effect once a bind has captured the NearSwitch.
	                if (mBarCheckedColor != -1) {
	                    if (mSwitchView != null) {
	                        mNearSwitch = mSwitchView!!
	                        mNearSwitch.setBarCheckedColor(mBarCheckedColor)
	                    }
	                }
	            }
	            (switchWidget as CompoundButton).setOnCheckedChangeListener(this.checkedListener)
	        }
	    }
	    mDelegate.bindPreference(this, view)
	    super.onBindViewHolder(view)
	    if (mDelegate.hasTitleIcon) {
	        val titleView = view.findViewById(android.R.id.title)
	        if (titleView != null && titleView is TextView) {
	            // Two trailing spaces: the last one is replaced by the info icon span
	            val testtitle = (titleView as TextView).text.toString() + "  "
	            val content = SpannableString(testtitle)
	            val endtime = DrawableUtils.getDrawable(getContext(), R.drawable.nx_ic_info)
	            
	            if (endtime != null) {
	                // A drawable's bounds are empty by default, so they are set to its minimum
	                // size before the span draws it. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
	                endtime.setBounds(0, 0, endtime.minimumWidth, endtime.minimumHeight)
	                content.setSpan(IconSpan(endtime), testtitle.length - 1, testtitle.length, 33)
	            }
	            (titleView as TextView).text = content
	        }
	    }
	    if (switchWidget is Checkable) {
	        // A click anywhere on the row toggles the switch, which for CompoundButton widgets
	        // then fires checkedListener.
	        view.itemView.setOnClickListener(CheckableToggleListener(switchWidget))
	    }
	}

	/**
	 * When the change listener rejects the new value, the widget is set back. Otherwise the
	 * preference stores the value, which, as in SwitchPreference, persists it and notifies
	 * dependents.
	 */
	private inner class CheckedChangeListener : CompoundButton.OnCheckedChangeListener {

	    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
	        if (!callChangeListener(isChecked)) {
	            buttonView.isChecked = !isChecked
	            NearSwitchPreference.notifyCheckedChanged(this@NearSwitchPreference)
	        } else {
	            this@NearSwitchPreference.setChecked(isChecked)
	            NearSwitchPreference.notifyCheckedChanged(this@NearSwitchPreference)
	        }
	    }
	}

	companion object {
	    // Called after each checked-state change reported by the switch; has no effect.
	    @JvmStatic
	    fun notifyCheckedChanged(preference: NearSwitchPreference) {
	    }
	}

}
