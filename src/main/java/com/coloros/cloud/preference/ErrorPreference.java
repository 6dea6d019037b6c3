/*
 * Preference that shows an error message stretched to the height of the activity's content area.
 * The height is read once at construction and read again on bind while it is still 0, as it is
 * before the content view has been laid out.
 */
package com.coloros.cloud.preference;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.R;
import com.coloros.cloud.util.LogUtil2;
import com.heytap.nearx.uikit.widget.preference.NearPreference;

public class ErrorPreference extends NearPreference {
    private String errorText;

    private int errorViewHeight;

    public ErrorPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The measurement is retried only while the cached height is 0; once positive, it is kept
        // for later binds.
        if (errorViewHeight == 0) {
            // The item view's context must be an Activity for this cast to succeed.
            Activity activity = (Activity) holder.itemView.getContext();
            if (activity != null) {
                errorViewHeight = activity.getWindow().getDecorView().findViewById(android.R.id.content).getHeight();
                LogUtil2.error("ErrorPreference", "onBindView() height = " + errorViewHeight);
            }
        }

        TextView errorTextView = (TextView) holder.itemView.findViewById(R.id.error_view);
        if (errorTextView != null) {
            if (!TextUtils.isEmpty(errorText)) {
                errorTextView.setText(errorText);
            }
            // Applied only for a positive height; the cast requires the error text view's parent
            // to be a LinearLayout.
            if (errorViewHeight > 0) {
                LinearLayout.LayoutParams errorLayoutParams = (LinearLayout.LayoutParams) errorTextView.getLayoutParams();
                errorLayoutParams.height = errorViewHeight;
                errorTextView.setLayoutParams(errorLayoutParams);
            }
        }
    }

    public ErrorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.error_layout);
        // Construction likewise requires an Activity context.
        errorViewHeight = ((Activity)context).getWindow().getDecorView().findViewById(android.R.id.content).getHeight();
        LogUtil2.error("ErrorPreference", "init() height = " + errorViewHeight);
    }
}
