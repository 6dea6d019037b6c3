/*
 * Preference that shows one button from single_button_layout; onBindViewHolder applies the stored
 * label, top margin and click listener to that button, each only when it has been given a value.
 */
package com.coloros.cloud.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.R;
import com.heytap.nearx.uikit.widget.preference.NearPreference;

public class CloudSingleButtonPreference extends NearPreference {

    private View.OnClickListener buttonClickListener;

    private String buttonText;

    /**
     * -1 means no override; any value of 0 or more replaces the layout's top margin, in pixels.
     */
    private int buttonTopMargin = -1;

    public CloudSingleButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.single_button_layout);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (!TextUtils.isEmpty(buttonText)) {
            Button button = (Button) holder.itemView.findViewById(R.id.button_middle);
            button.setText(buttonText);
        }

        if (buttonTopMargin >= 0) {
            Button button = (Button) holder.itemView.findViewById(R.id.button_middle);
            // This cast requires the button's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            layoutParams.topMargin = buttonTopMargin;
            button.setLayoutParams(layoutParams);
        }

        // With a null listener, the layout's existing click behaviour is left untouched.
        if (null != buttonClickListener) {
            Button button = (Button) holder.itemView.findViewById(R.id.button_middle);
            button.setOnClickListener(buttonClickListener);
        }

    }

    public CloudSingleButtonPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.single_button_layout);
    }
}
