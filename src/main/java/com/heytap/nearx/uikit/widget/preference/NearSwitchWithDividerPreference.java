/*
 * Switch preference whose row is split into a main area and a switch area, each given a fresh
 * click listener on every bind. Clicks on the switch area go through SwitchLayoutClickListener to
 * performSwitchClick, which runs the inherited onClick. The main area gets MainLayoutClickListener
 * instead. Both areas are clickable only while the preference is selectable.
 */
package com.heytap.nearx.uikit.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.preference.PreferenceViewHolder;

import com.heytap.nearx.uikit.R;

public class NearSwitchWithDividerPreference extends NearSwitchPreference {

    private LinearLayout mainLayout;
    private LinearLayout switchLayout;

    public NearSwitchWithDividerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.nxSwitchWithDividerPreferenceStyle);
    }

    public NearSwitchWithDividerPreference(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
    }


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        mainLayout = (LinearLayout) holder.itemView.findViewById(R.id.main_layout);
        if (mainLayout != null) {
            mainLayout.setOnClickListener(new MainLayoutClickListener(this));
            // Setting a listener makes a view clickable, so clickability is reset afterwards to
            // match isSelectable.
            mainLayout.setClickable(isSelectable());
        }

        switchLayout = (LinearLayout) holder.itemView.findViewById(R.id.switch_layout);
        if (switchLayout != null) {
            switchLayout.setOnClickListener(new SwitchLayoutClickListener(this));
            switchLayout.setClickable(isSelectable());
        }
    }

    // Runs the inherited click handling for the switch area
    void performSwitchClick() {
        // Preference.onClick is protected, so this package-level method lets
        // SwitchLayoutClickListener reach it.
        super.onClick();
    }

}
