/*
 * Shows a full-width button whose text and colour can be set, plus an optional colour for the
 * summary. The button field keeps the last bound button, so setButtonTextAndColor can update it in
 * place without a rebind. Before the first bind, values are only stored and applied when the row
 * binds.
 */
package com.coloros.cloud.preference;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.R;
import com.heytap.nearx.uikit.widget.preference.NearPreference;

/**
 * Full-width button preference.
 */
public class CloudFullButtonPreference extends NearPreference {

    /**
     * Last bound button; null until the first bind.
     */
    private Button button;
    /**
     * White works as a marker: updateButton replaces it with the red resource, so passing
     * Color.WHITE gives red text.
     */
    private int textColor = Color.WHITE;
    private CharSequence buttonText;
    private View.OnClickListener clickListener;
    /** Colour of the summary text; -1 keeps the theme's colour. */
    private int summaryColor = -1;

    public CloudFullButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.cloud_preference_full_button);
    }

    public CloudFullButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.cloud_preference_full_button);
    }

    public CloudFullButtonPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.cloud_preference_full_button);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        // No rebind here; the listener is attached at the next bind.
        this.clickListener = clickListener;
    }

    public void setButtonTextAndColor(CharSequence text, int color) {
        this.buttonText = text;
        this.textColor = color;
        // If the row is already bound, the change shows at once.
        if (null != button) {
            updateButton();
        }
    }

    /**
     * Sets the summary shown under the title, in the given colour (-1 for the theme's colour).
     */
    public void setSummaryWithColor(String summary, int color) {
        this.summaryColor = color;
        setSummary(summary);
        // The colour is applied in onBindViewHolder, so the rebind is what makes it visible.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View summaryView = holder.findViewById(android.R.id.summary);
        // -1 is the int 0xFFFFFFFF, which is opaque white, so that exact colour cannot be chosen
        // for the summary.
        if (summaryView instanceof TextView && summaryColor != -1) {
            ((TextView) summaryView).setTextColor(summaryColor);
        }
        button = (Button) holder.itemView.findViewById(R.id.cloud_full_button);
        if (button != null) {
            updateButton();
            if (null != clickListener) {
                button.setOnClickListener(clickListener);
            }
        }
    }

    private void updateButton() {
        if (TextUtils.isEmpty(buttonText)) {
            // Empty or null button text falls back to the preference title.
            button.setText(getTitle());
        } else {
            button.setText(buttonText);
        }
        if (textColor == Color.WHITE) {
            button.setTextColor(getContext().getColor(R.color.red_f22929));
        } else {
            button.setTextColor(textColor);
        }
    }
}
