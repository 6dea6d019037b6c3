/*
 * Pull-to-refresh header that inflates a label and a ColorRefreshLoadingView into itself.
 * setHeaderLabel stores and shows the text, and setLoadingStatus passes a pull ratio straight to
 * the ring. The ring is exposed by getProgressBar.
 */
package com.coloros.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.cloud.R;

public class ColorRefreshHeaderView extends RelativeLayout {

    private TextView labelView;

    private ColorRefreshLoadingView progressBar;

    private String headerLabel;

    public ColorRefreshHeaderView(Context context) {
        this(context, null, 0);
    }

    public ColorRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorRefreshHeaderView(Context context, AttributeSet attrs, int flags) {
        super(context, attrs, flags);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Because this view is passed as the root, the inflated children are attached to it and
        // rootView is this view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.view_color_refresh_header, this);

        labelView = (TextView) rootView.findViewById(R.id.label);

        progressBar = (ColorRefreshLoadingView) rootView.findViewById(R.id.progress);

    }

    public ColorRefreshLoadingView getProgressBar() {
        return progressBar;
    }

    public void setHeaderLabel(String headerLabel) {
        this.headerLabel = headerLabel;
        this.labelView.setText(this.headerLabel);
    }

    /**
     * Hands the ratio to ColorRefreshLoadingView.setProgress, which makes the ring visible and
     * redraws it as a partial arc.
     */
    public void setLoadingStatus(float rate) {
        progressBar.setProgress(rate);
    }

    public void setNeedRefresh(boolean refresh) {
    }
}
