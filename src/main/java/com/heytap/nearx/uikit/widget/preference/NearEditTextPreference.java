/*
 * EditTextPreference that reads extra styling from XML and applies it each time its row is bound.
 * The constructor takes a jump-mark drawable, three status texts and an assignment text from two
 * styleable sets, recycling each TypedArray after use. onBindViewHolder then looks up the matching
 * views in the row. Each found view is shown with its value when that value is present and hidden
 * otherwise, and views absent from the layout are skipped.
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

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import com.heytap.nearx.uikit.R;

/**
 * 描述：扩展EditTextPreference控件
 */
public class NearEditTextPreference extends EditTextPreference {

    private Drawable jumpMark;
    private CharSequence jumpStatus1;
    private CharSequence jumpStatus2;
    private CharSequence jumpStatus3;
    /**
     * Defaults to true and changes only if nxShowDivider is set in XML.
     */
    private boolean showDivider = true;
    private CharSequence assignment;

    public NearEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing 0 for both default style arguments means values come only from the XML
        // attributes and the theme, not from a default preference style.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NXColorJumpPreference,
                0, 0);
        jumpMark = typedArray.getDrawable(R.styleable.NXColorJumpPreference_nxJumpMark);
        jumpStatus1 = typedArray.getText(R.styleable.NXColorJumpPreference_nxJumpStatus1);
        jumpStatus2 = typedArray.getText(R.styleable.NXColorJumpPreference_nxJumpStatus2);
        jumpStatus3 = typedArray.getText(R.styleable.NXColorJumpPreference_nxJumpStatus3);

        // The values are already copied into fields, so the array can be recycled before the
        // second one is obtained.
        typedArray.recycle();
        TypedArray preferenceAttrs = context.obtainStyledAttributes(attrs, R.styleable.NXColorPreference,
                0, 0);
        showDivider = preferenceAttrs.getBoolean(R.styleable.NXColorPreference_nxShowDivider, showDivider);
        Drawable divider = preferenceAttrs.getDrawable(R.styleable.NXColorPreference_nxDividerDrawable);
        assignment = preferenceAttrs.getText(R.styleable.NXColorPreference_nxAssignment);
        preferenceAttrs.recycle();
    }

    public CharSequence getAssignment() {
        return assignment;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The superclass binds its standard views first; the lookups below only adjust extra views
        // that the layout may contain.
        super.onBindViewHolder(holder);

        // 设置跳转View
        ImageView jumpView = (ImageView) holder.findViewById(R.id.nx_color_preference_widget_jump);
        // A null view means the current layout lacks that id, so nothing is touched. A null
        // jumpMark hides the arrow view.
        if (jumpView != null) {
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
            // TextUtils.isEmpty treats both null and zero-length text as empty, so an unset
            // attribute hides the view.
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

        TextView assignment = (TextView) holder.findViewById(R.id.assignment);
        if (assignment != null) {
            // The local TextView named assignment shadows the field here, so the value is read
            // through getAssignment.
            CharSequence s = NearEditTextPreference.this.getAssignment();

            if (!TextUtils.isEmpty(s)) {
                assignment.setText(s);
                assignment.setVisibility(View.VISIBLE);
            } else {
                assignment.setVisibility(View.GONE);
            }
        }

    }
}
