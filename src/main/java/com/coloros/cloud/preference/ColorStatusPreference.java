/*
 * Jump-style preference that also shows a status text, coloured with a fixed colour or, by
 * default, with the title's own text colours.
 */
package com.coloros.cloud.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.R;
import com.coloros.cloud.util.LogUtil2;

public class ColorStatusPreference extends NearJumpPreference {

    private CharSequence statusText;

    /**
     * -1 means no explicit colour, so the title's ColorStateList is used instead.
     */
    private int statusColor = -1;

    public ColorStatusPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setStatusText(CharSequence text) {
        if (text != null) {
            statusText = text;
        }
        super.setStatusText(text);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Runs the parent's binding first, then overrides the status view's text, visibility and
        // colour.
        super.onBindViewHolder(holder);

        final TextView preferenceStatus = (TextView) holder.itemView
                .findViewById(R.id.preference_status);
        TextView mPreferenceTitle = (TextView) holder.itemView.findViewById(R.id.title);
        final ColorStateList titleTextColors = mPreferenceTitle.getTextColors();

        // An empty or null status hides the view entirely instead of leaving a blank gap.
        if (!TextUtils.isEmpty(statusText)) {
            LogUtil2.error("ColorStatusPreference", "onBindView B mStatusText=" + statusText);
            preferenceStatus.setText(statusText);
            preferenceStatus.setVisibility(View.VISIBLE);
        } else {
            preferenceStatus.setVisibility(View.GONE);
        }

        // 未指定颜色时沿用标题的文字颜色
        if (statusColor == -1) {
            preferenceStatus.setTextColor(titleTextColors);
        } else {
            preferenceStatus.setTextColor(statusColor);
        }

    }
}
