/*
 * A switch preference backed by a NearLoadingSwitch that can show a loading state. Its two
 * listeners are created once and reattached on each bind. The checked listener lets the
 * preference's change listener veto a toggle before the value is stored. The loading listener
 * keeps the loading flag in step with the switch. Binding also forwards to a helper from
 * DelegateFactory, can append an info icon to the title, and replaces the row's click handler.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.internal.widget.DelegateFactory
import com.heytap.nearx.uikit.internal.widget.preference.NearPreferenceHelper
import com.heytap.nearx.uikit.widget.NearLoadingSwitch

open class NearSwitchLoadingPreference : SwitchPreference {

    private val delegate: NearPreferenceHelper = DelegateFactory.createNearPreferenceDelegate()
    private val checkedChangeListener: CheckedChangeListener
    private val loadingStateListener: PreferenceLoadingStateListener

    /**
     * The last switch view found during a bind.
     */
    private var switchView: View? = null

    /**
     * Set and cleared by PreferenceLoadingStateListener, and replayed onto the switch at bind time
     * on versions before Android O.
     */
    private var loading: Boolean = false


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.NearSwitchLoadingPreferenceStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr, 0) {
        this.checkedChangeListener = CheckedChangeListener()
        this.loadingStateListener = PreferenceLoadingStateListener()
        delegate.initAttributes(context, attrs, defStyleAttr, 0)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        switchView = holder.findViewById(R.id.switchWidget)
        if (switchView is NearLoadingSwitch) {
            val mSwitch = switchView as NearLoadingSwitch
            // Listeners are removed before the state is pushed into the switch. This keeps the
            // sync of isChecked from the preference from running callChangeListener or the loading
            // callbacks.
            mSwitch.setOnCheckedChangeListener(null)
            mSwitch.onLoadingStateChangedListener = null
            mSwitch.isChecked = isChecked
            // Below API 26 the stored loading flag is replayed: a true flag restarts loading, and
            // otherwise stopLoading(false) is called.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (loading) {
                    mSwitch.startLoading()
                } else {
                    mSwitch.stopLoading(false)
                }
            }
            mSwitch.onLoadingStateChangedListener = loadingStateListener
            mSwitch.setOnCheckedChangeListener(checkedChangeListener)
        }
        // The helper binds before super.onBindViewHolder, and hasTitleIcon is read only after both
        // have run.
        delegate.bindPreference(this, holder)
        super.onBindViewHolder(holder)
        if (delegate.hasTitleIcon) {
            val textTit = holder.findViewById(android.R.id.title)
            if (textTit is TextView) {
                // Two spaces are appended and the ImageSpan covers only the last one, so the icon
                // sits after a single space. For example, "Sound" becomes 7 characters with the
                // span on index 6 to 7.
                val titleStr = textTit.text.toString() + "  "
                val spannableString = SpannableString(titleStr)
                val drawable = DrawableUtils.getDrawable(context, R.drawable.nx_ic_info)
                // If the drawable can't be loaded, the title still gets the two trailing spaces
                // but no icon.
                drawable?.run {
                    setBounds(0, 0, minimumWidth, minimumHeight)
                    spannableString.setSpan(ImageSpan(this), titleStr.length - 1, titleStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                textTit.text = spannableString
            }
        }

        val switchWidget = holder.findViewById(R.id.switchWidget)
        if (switchWidget is NearLoadingSwitch) {
            holder.itemView.setOnClickListener(
                    LoadingSwitchClickListener(holder, switchWidget))
        }
    }


    private inner class CheckedChangeListener : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (!callChangeListener(isChecked)) { // Listener didn't like it, change it back.
// CompoundButton will make sure we don't recurse.
                buttonView.isChecked = !isChecked
                return
            }
            // This is reached only when the change listener accepts the change, so a vetoed toggle
            // never reaches setChecked.
            this@NearSwitchLoadingPreference.setChecked(isChecked)
        }
    }

    private inner class PreferenceLoadingStateListener : NearLoadingSwitch.LoadingStateListener {

        private var listener: NearLoadingSwitch.LoadingStateListener? = null
        override fun onLoadingStart() {
            loading = true

            if (listener != null) {
                (listener as PreferenceLoadingStateListener).onLoadingStart()
            }

        }

        override fun onLoadingStop() {
            loading = false

            if (listener != null) {
                (listener as PreferenceLoadingStateListener).onLoadingStop()
            }
        }
    }
}
