/*
 * Uses the jump row from NearJumpPreference, and after each bind gives the row the
 * page_preference_bottom background.
 */
package com.coloros.cloud.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.R;

public class CloudJumpPreference extends NearJumpPreference {

    public CloudJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CloudJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudJumpPreference(Context context) {
        // Passing null attributes routes through the two-argument constructor.
        super(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Set after the base class bind, so this background replaces whatever the base class
        // applied.
        holder.itemView.setBackground(getContext().getDrawable(R.drawable.page_preference_bottom));
    }
}
