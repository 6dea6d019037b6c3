/*
 * Shows the preference's summary in the guide_text view of its own layout, as a row that cannot be
 * clicked and stores no value. onClick is emptied so a tap runs no default click handling, and
 * isPersistent returns false so no value is written to the shared preferences.
 */
package com.coloros.cloud.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.R;
import com.heytap.nearx.uikit.widget.preference.NearPreference;

/**
 * Preference for guide image.
 */
public class CloudGuideImagePreference extends NearPreference {

    private String mSummary;

    public CloudGuideImagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.cloud_guide_preference);
    }

    public CloudGuideImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.cloud_guide_preference);
    }

    public CloudGuideImagePreference(Context context) {
        super(context);
        setLayoutResource(R.layout.cloud_guide_preference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView text = (TextView) holder.itemView.findViewById(R.id.guide_text);
        if (null != text) {
            CharSequence summary = getSummary();
            // A null summary stays null, leaving the text view empty.
            mSummary = (summary == null) ? null : summary.toString();
            text.setText(mSummary);
        }
    }

    @Override
    protected void onClick() {
        //do nothing
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
