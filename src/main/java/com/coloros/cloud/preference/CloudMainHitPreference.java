/*
 * Turns the site domain inside the main_hit string into a blue link without underline, and makes
 * the text view clickable. The domain is whichever of two literals the string contains, trying the
 * first before the second. The layout is not set here, so it must come from XML and contain
 * main_hit.
 */
package com.coloros.cloud.preference;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.widget.URLSpanNoUnderline;
import com.heytap.nearx.uikit.widget.preference.NearPreference;

public class CloudMainHitPreference extends NearPreference {

    public CloudMainHitPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CloudMainHitPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudMainHitPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView textView = (TextView) holder.itemView.findViewById(R.id.main_hit);
        if (null != textView) {
            Resources resources = holder.itemView.getResources();
            String string = resources.getString(R.string.main_hit);
            int oStart;
            int oEnd;
            String web;
            // Chooses the domain; oEnd adds the literal's length (14 for the first and 16 for the
            // second), so the span covers exactly the domain. For a domain starting at index 20,
            // the first gives the span 20 to 34.
            if (string.contains("cloud.oppo.com")) {
                oStart = string.indexOf("cloud.oppo.com");
                oEnd = oStart + 14;
                web = "cloud.oppo.com";
            } else {
                oStart = string.indexOf("cloud.realme.com");
                oEnd = oStart + 16;
                web = "cloud.realme.com";
            }
            // Logs the indices and string at warning level on every bind.
            LogUtil2.warning("CloudMainHitPreference", "onBindViewHolder    oStart = " + oStart + "  oEnd = " + oEnd
                    + "  string = " + string + "  web = " + web);
            SpannableString spannableString = new SpannableString(string);
            // Only a match after the first character is styled; an absent domain (indexOf gives
            // -1) leaves the text view as the layout set it.
            if (oStart > 0) {
                spannableString.setSpan(new URLSpanNoUnderline(web), oStart, oEnd, 0);
                // The colour comes from the application context, not the view's context.
                spannableString.setSpan(new ForegroundColorSpan(CloudApplication.appContext.getColor(R.color.blue_2f73ff)), oStart, oEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
                // A new click listener is created on each bind that finds the domain.
                textView.setOnClickListener(new MainHitClickListener(this));

            }
        }
    }
}
