/*
 * Concrete prompt that renders the error, empty and no-task states with one shared inflated layout
 * holding an image, a title and a summary. The loading state uses a separate layout. Each add hook
 * first reattaches the cached view, inflating it only on first use, then fills in its fields for
 * that state. The summary is hidden in every state here. BasePromptView clears the children before
 * each hook, so reusing the cached views never adds them twice.
 */
package com.nearme.clouddisk.widget.prompt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.cloud.R;

import com.android.ex.chips.util.CloudUtils;

public class DefaultPromptView extends BasePromptView {
    /**
     * Shared by three states, so each hook must set the image, title and summary visibility again
     * rather than rely on an earlier state.
     */
    protected View mEmptyView;
    protected View mLoadingView;

    public DefaultPromptView(Context context) {
        super(context);
    }

    public DefaultPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addErrorView() {
        ensureEmptyView();
        ((ImageView) mEmptyView.findViewById(R.id.image_view)).setImageResource(R.drawable.prompt_no_network_icon);
        ((TextView) mEmptyView.findViewById(R.id.title)).setText(CloudUtils.hasConnectedNetwork(getContext()) ? R.string.cd_net_error : R.string.cd_no_network);
        ((TextView) mEmptyView.findViewById(R.id.summary)).setVisibility(View.GONE);
    }

    @Override
    protected void addLoadingView() {
        ensureLoadingView();
    }

    @Override
    protected void addNoContentView() {
        ensureEmptyView();
        ((ImageView) mEmptyView.findViewById(R.id.image_view)).setImageResource(R.drawable.prompt_empty_icon);
        ((TextView) mEmptyView.findViewById(R.id.title)).setText(R.string.cd_no_content);
        ((TextView) mEmptyView.findViewById(R.id.summary)).setVisibility(View.GONE);
    }

    protected void ensureEmptyView() {
        if (mEmptyView == null) {
            // Inflated with this view as parent only for layout params, and not attached here. The
            // addView below attaches it, so calling this without a prior removeAllViews would add
            // an already-parented view and throw.
            mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_prompt_empty, this, false);
        }
        addView(mEmptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void ensureLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = LayoutInflater.from(getContext()).inflate(R.layout.view_prompt_loading, this, false);
        }
        addView(mLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void addNoTaskView() {
        ensureEmptyView();
        ((ImageView) mEmptyView.findViewById(R.id.image_view)).setImageResource(R.drawable.prompt_empty_icon);
        ((TextView) mEmptyView.findViewById(R.id.title)).setText(R.string.cd_not_task);
        ((TextView) mEmptyView.findViewById(R.id.summary)).setVisibility(View.GONE);
    }
}
