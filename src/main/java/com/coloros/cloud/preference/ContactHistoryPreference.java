/*
 * Preference row with a custom layout showing a title and summary; on bind it sets each text only
 * when non-empty and attaches the stored click listener to the row's layout view.
 */
package com.coloros.cloud.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.R;
import com.heytap.nearx.uikit.widget.preference.NearPreference;

public class ContactHistoryPreference extends NearPreference {
    private String mTitle;

    private String mSummary;

    private View.OnClickListener mClickListener;

    public ContactHistoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setLayoutResource(R.layout.mysetting_contact_history_layout);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // An empty value keeps the text the layout was inflated with.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView titleTextView = (TextView) holder.itemView.findViewById(R.id.contact_title);
            titleTextView.setText(mTitle);
        }

        if (!TextUtils.isEmpty(mSummary)) {
            TextView summaryTextView = (TextView) holder.itemView.findViewById(R.id.contact_summary);
            summaryTextView.setText(mSummary);
        }

        View layoutView = holder.itemView.findViewById(R.id.layout);
        // Set on every bind, so a null listener replaces one left from an earlier bind.
        layoutView.setOnClickListener(mClickListener);
    }

    public ContactHistoryPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.mysetting_contact_history_layout);
    }
}
