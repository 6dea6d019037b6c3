/*
 * Base jump-style preference that adds a status text, controls whether the jump arrow image is
 * visible, and sets the row's horizontal padding by whether an icon is set. Setters store values
 * and call notifyChanged, and onBindViewHolder applies them. ColorStatusPreference extends it.
 */
package com.coloros.cloud.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.R;
import com.coloros.cloud.util.LogUtil2;
import com.heytap.nearx.uikit.widget.preference.NearPreference;

public class NearJumpPreference extends NearPreference {

    private CharSequence statusText;

    /**
     * Applied to the jump arrow image, not to the status text view.
     */
    private int statusVisibility = View.VISIBLE;

    /**
     * When false, bind replaces the row background with my_space_package_bg.
     */
    private boolean useDefaultBackground = true;

    private Context mContext;

    public NearJumpPreference(Context context) {
        this(context, null);
    }

    public NearJumpPreference(Context context, AttributeSet attrs) {
        // Passes the library's jump-preference style attribute as the default style.
        super(context, attrs, R.attr.nx_jumpPreferenceStyle);
        this.mContext = context;
    }

    public NearJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStatusText(CharSequence text) {
        // Null is ignored, which keeps the previous text and skips the rebind.
        if (text != null) {
            statusText = text;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        try {
            TextView statusView = (TextView) holder.itemView.findViewById(R.id.preference_status);
            statusView.setText(statusText);

            ImageView jumpImageView = (ImageView) holder.itemView.findViewById(R.id.nx_item_jump_image);
            jumpImageView.setVisibility(statusVisibility);

            // Without an icon the row gets 10dp start and 24dp end padding; with one it gets 24dp
            // and 20dp. Top and bottom padding are kept.
            if (getIcon() == null) {
                holder.itemView.setPaddingRelative(com.android.ex.chips.util.CloudUtils.dpToPx(10), holder.itemView.getPaddingTop(), com.android.ex.chips.util.CloudUtils.dpToPx(24), holder.itemView.getPaddingBottom());
            } else {
                holder.itemView.setPaddingRelative(com.android.ex.chips.util.CloudUtils.dpToPx(24), holder.itemView.getPaddingTop(), com.android.ex.chips.util.CloudUtils.dpToPx(20), holder.itemView.getPaddingBottom());
            }
            if (!useDefaultBackground) {
                holder.itemView.setBackground(mContext.getDrawable(R.drawable.my_space_package_bg));
            }
        } catch (Exception e) {
            LogUtil2.error("NearJumpPreference", "statusView not Find");
        }
    }

    public void setStatusVisibility(int visibility) {
        statusVisibility = visibility;
        notifyChanged();
    }
}
