/*
 * ListPreference that adds a jump-mark image, three status texts and an assignment text. The
 * constructor reads them from XML, and each bind applies them to the row. Every value follows one
 * rule when bound: if the row has the matching view, a non-empty value is set and shown, and an
 * empty or null one hides the view.
 */
package com.heytap.nearx.uikit.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.heytap.nearx.uikit.R;

/**
 * 描述：扩展ListPreference控件
 */
public class NearListPreference extends ListPreference {

    CharSequence[] entries;
    Drawable jumpMark;
    CharSequence jumpStatus1;
    CharSequence jumpStatus2;
    CharSequence jumpStatus3;
    private CharSequence assignment;

    public NearListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both lookups pass 0 for the default style attribute and resource, so only XML attributes
        // and theme values are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NXColorJumpPreference,
                0, 0);
        this.jumpMark = typedArray.getDrawable(R.styleable.NXColorJumpPreference_nxJumpMark);
        this.jumpStatus1 = typedArray.getText(R.styleable.NXColorJumpPreference_nxJumpStatus1);
        this.jumpStatus2 = typedArray.getText(R.styleable.NXColorJumpPreference_nxJumpStatus2);
        this.jumpStatus3 = typedArray.getText(R.styleable.NXColorJumpPreference_nxJumpStatus3);

        // The needed values are already held in fields, so the array is recycled before the second
        // TypedArray is obtained.
        typedArray.recycle();
        TypedArray preferenceAttrs = context.obtainStyledAttributes(attrs, R.styleable.NXColorPreference, 0, 0);
        assignment = preferenceAttrs.getText(R.styleable.NXColorPreference_nxAssignment);

        preferenceAttrs.recycle();
    }

    public CharSequence getAssignment() {
        return assignment;
    }

    /**
     * Returns the entries field declared in this class, not the entries held by the ListPreference
     * superclass.
     */
    public CharSequence[] getCustomEntries() {
        return entries;
    }


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Superclass binding runs first, so the extra views are adjusted after the standard ones
        // are filled.
        super.onBindViewHolder(holder);

        // 设置跳转View
        ImageView jumpView = (ImageView) holder.findViewById(R.id.nx_color_preference_widget_jump);
        // Views missing from the row layout are skipped rather than treated as errors.
        if (jumpView != null) {
            // With jumpMark set, the view shows that image. Without it, the view is set to GONE so
            // it takes no space.
            if (jumpMark != null) {
                jumpView.setImageDrawable(jumpMark);
                jumpView.setVisibility(View.VISIBLE);
            } else {
                jumpView.setVisibility(View.GONE);
            }
        }


        TextView color_statusText1 = (TextView) holder.findViewById(R.id.color_statusText1);
        if (color_statusText1 != null) {
            CharSequence s = jumpStatus1;
            // isEmpty covers both null and zero-length text, so an unset attribute hides the view.
            if (!TextUtils.isEmpty(s)) {
                color_statusText1.setText(s);
                color_statusText1.setVisibility(View.VISIBLE);
            } else {
                color_statusText1.setVisibility(View.GONE);
            }
        }

        TextView color_statusText2 = (TextView) holder.findViewById(R.id.color_statusText2);
        if (color_statusText2 != null) {
            CharSequence s = jumpStatus2;

            if (!TextUtils.isEmpty(s)) {
                color_statusText2.setText(s);
                color_statusText2.setVisibility(View.VISIBLE);
            } else {
                color_statusText2.setVisibility(View.GONE);
            }
        }

        TextView color_statusText3 = (TextView) holder.findViewById(R.id.color_statusText3);
        if (color_statusText3 != null) {
            CharSequence s = jumpStatus3;

            if (!TextUtils.isEmpty(s)) {
                color_statusText3.setText(s);
                color_statusText3.setVisibility(View.VISIBLE);
            } else {
                color_statusText3.setVisibility(View.GONE);
            }
        }

        // The local name shadows the assignment field, so the value is fetched through
        // getAssignment.
        TextView assignment = (TextView) holder.findViewById(R.id.assignment);
        if (assignment != null) {
            CharSequence s = NearListPreference.this.getAssignment();

            if (!TextUtils.isEmpty(s)) {
                assignment.setText(s);
                assignment.setVisibility(View.VISIBLE);
            } else {
                assignment.setVisibility(View.GONE);
            }
        }

    }

}
