/*
 * Preference row with a jump arrow, up to three status texts and a configurable click style, all
 * taken from XML. The two-argument constructor delegates with the nxJumpPreferenceStyle theme
 * attribute, and the three-argument one reads the NXColorJumpPreference attributes with that
 * default style. On bind, the arrow's image comes from a fixed next-button drawable and its
 * background from jumpMark. The row's clickability then follows clickStyle, and each status text
 * is shown only when non-empty.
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

import androidx.preference.PreferenceViewHolder;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.utils.DrawableUtils;

public class NearJumpPreference extends NearPreference {
    /**
     * A value of 0 leaves clickability untouched, 1 makes the row non-clickable and 2 makes it
     * clickable. Any other value behaves like 0.
     */
    private int clickStyle = 0;
    Drawable jumpMark;
    CharSequence jumpStatus1;
    CharSequence jumpStatus2;
    CharSequence jumpStatus3;

    public NearJumpPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.nxJumpPreferenceStyle);
    }

    public NearJumpPreference(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        // Passing defStyleAttrs lets the theme's style for that attribute supply values that the
        // XML omits.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.NXColorJumpPreference,
                defStyleAttrs, 0);

        jumpMark = DrawableUtils.getDrawable(context, typedArray, R.styleable.NXColorJumpPreference_nxJumpMark);
        jumpStatus1 = typedArray.getText(R.styleable.NXColorJumpPreference_nxJumpStatus1);
        jumpStatus2 = typedArray.getText(R.styleable.NXColorJumpPreference_nxJumpStatus2);
        jumpStatus3 = typedArray.getText(R.styleable.NXColorJumpPreference_nxJumpStatus3);

        clickStyle = typedArray.getInt(R.styleable.NXColorJumpPreference_nxClickStyle, 0);


        typedArray.recycle();

    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // 设置跳转View
        ImageView jumpView = (ImageView) holder.findViewById(R.id.nx_color_preference_widget_jump);
        if (jumpView != null) {
            // Loaded on each bind. If it resolves to null, the image view keeps whatever image it
            // had before.
            Drawable jumpDrawable = DrawableUtils.getDrawable(getContext(), R.drawable.nx_color_btn_next);
            if (jumpDrawable != null) {
                jumpView.setImageDrawable(jumpDrawable);
            }

            // jumpMark decides visibility: without it the whole arrow view is hidden, even though
            // the image was set above.
            if (jumpMark != null) {
                jumpView.setBackground(jumpMark);
                jumpView.setVisibility(View.VISIBLE);
            } else {
                jumpView.setVisibility(View.GONE);
            }

        }


        View nx_theme1_preference = holder.findViewById(R.id.nx_theme1_preference);
        if (nx_theme1_preference != null) {

            // With clickStyle 0, the row keeps whatever clickable state the layout or an earlier
            // bind gave it.
            switch (clickStyle) {
                case 0:
                    break;
                case 1:
                    nx_theme1_preference.setClickable(false);
                    break;
                case 2:
                    nx_theme1_preference.setClickable(true);
                    break;

            }
        }

        TextView color_statusText1 = (TextView) holder.findViewById(R.id.color_statusText1);
        if (color_statusText1 != null) {
            CharSequence s = jumpStatus1;
            // Null or empty text hides the view instead of leaving a blank gap.
            if (!TextUtils.isEmpty(s)) {
                color_statusText1.setText(s);
                color_statusText1.setVisibility(View.VISIBLE);
            } else {
                color_statusText1.setVisibility(View.GONE);
            }
        }

        // The second and third status texts follow the same show-or-hide rule, each tied to its
        // own field.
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
    }
}
