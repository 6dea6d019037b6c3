/*
 * Preference row holding a value text, a loading view, a status view and an arrow, inflated from
 * preference_developer_function. Text, visibilities and arrow state live in fields and are
 * reapplied in onBindViewHolder, so they survive the row being rebound. Each constructor calls
 * init to set the layout and read the end margin.
 */
package com.coloros.cloud.developer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.cloud.R;
import com.coloros.cloud.widget.ColorRedLoadingView;
import com.heytap.nearx.uikit.widget.preference.NearPreference;

public class FunctionPreference extends NearPreference {

    private TextView valueView;
    private ColorRedLoadingView loadingView;
    private View statusView;
    /**
     * Package-private; chooses at bind time whether the arrow is visible or GONE.
     */
    boolean showExtra = false;
    /**
     * Defaults to a single space.
     */
    private String summaryText = " ";
    private int valueVisibility = View.VISIBLE;
    /**
     * The loading and status views start hidden, while the value text starts visible.
     */
    private int loadingVisibility = View.INVISIBLE;
    private int statusVisibility = View.INVISIBLE;

    private int marginEnd = 0;
    private View arrowView = null;

    public FunctionPreference(Context context) {
        super(context);
        init();
    }

    /**
     * Must run before the first bind, because the layout resource is set here.
     */
    private void init() {
        setLayoutResource(R.layout.preference_developer_function);
        marginEnd = getContext().getResources().getDimensionPixelSize(R.dimen.function_preference_margin_end);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // View references are looked up on every bind because a recycled holder may carry
        // different views; the casts assume the layout's ids have these types.
        valueView = (TextView) holder.itemView.findViewById(R.id.value);
        valueView.setText(summaryText);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
        // Only the right margin is replaced, with marginEnd, and the other margins are kept.
        lp.setMargins(lp.leftMargin, lp.topMargin, marginEnd, lp.bottomMargin);

        loadingView = (ColorRedLoadingView) holder.itemView.findViewById(R.id.red_loading);
        statusView = holder.itemView.findViewById(R.id.status);
        arrowView = holder.itemView.findViewById(R.id.arrow);

        valueView.setVisibility(valueVisibility);
        loadingView.setVisibility(loadingVisibility);
        statusView.setVisibility(statusVisibility);

        // GONE rather than INVISIBLE, so a hidden arrow takes no space.
        arrowView.setVisibility(showExtra ? View.VISIBLE : View.GONE);
    }

    public FunctionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FunctionPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
