/*
 * A category header with a title, a subtitle line and a divider, read from XML attributes in the
 * constructor. The subtitle becomes clickable only when it is visible and both the action text and
 * the action URL are non-empty. setActionUrl and setDescription store a value and rebind.
 * actionText, actionUrl and dialog are package-private, so other classes in this package can reach
 * them.
 */
package com.coloros.cloud.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.R;
import com.heytap.nearx.uikit.widget.preference.NearPreferenceCategory;

/**
 * Image top title preference.
 */
public class CloudImageTitlePreferenceCategory extends NearPreferenceCategory {
    private String mTitle;
    private String subtitle;
    String actionText;
    String actionUrl;
    Dialog dialog;
    private boolean dividerVisible;
    private int actionVisibility = View.VISIBLE;
    /**
     * One listener instance is created with the category and reused on every bind.
     */
    private View.OnClickListener actionClickListener = new ImageTitleClickListener(this);

    public CloudImageTitlePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this XML constructor exists, so the category must be inflated with attributes. The
        // indices read are 4 title, 2 subtitle, 1 action text, 0 action URL and 3 divider.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.imagetitlePreference);
        mTitle = typedArray.getString(4);
        subtitle = typedArray.getString(2);
        actionText = typedArray.getString(1);
        actionUrl = typedArray.getString(0);
        // The divider is visible unless the attribute says otherwise.
        dividerVisible = typedArray.getBoolean(3, true);
        getKey();
        // The TypedArray is recycled only after every value is read.
        typedArray.recycle();
        setLayoutResource(R.layout.near_preference_imagetitle);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView text = (TextView) holder.itemView.findViewById(R.id.title);
        // The title view is used without a null check, so the layout must contain R.id.title.
        text.setText(mTitle);
        TextView action = (TextView) holder.itemView.findViewById(R.id.subtitle);
        if (null != action) {
            action.setText(subtitle);
            action.setVisibility(actionVisibility);
            if (actionVisibility == View.VISIBLE
                    && !TextUtils.isEmpty(actionText) && !TextUtils.isEmpty(actionUrl)) {
                action.setOnClickListener(actionClickListener);
            } else {
                // The listener is cleared explicitly so a rebound view does not keep an earlier
                // one.
                action.setOnClickListener(null);
            }
        }

        View divider = holder.itemView.findViewById(R.id.divider);
        if (null != divider) {
            divider.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionUrl(String url) {
        // A null or empty URL makes the subtitle unclickable from the next bind on.
        this.actionUrl = url;
        notifyChanged();
    }

    /**
     * Replaces the line shown under the title.
     */
    public void setDescription(String description) {
        this.subtitle = description;
        notifyChanged();
    }
}
