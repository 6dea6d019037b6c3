/*
 * Supplies the pull-to-refresh header and relays refresh events. It inflates the header once and
 * updates its text line as the user pulls, releases and refreshes. It also passes refresh start
 * and completion on to the registered callback. Every text update and every forwarded event
 * depends on the holder created by createHeadView, so that method must run first.
 */
package com.nearme.clouddisk.widget.refresh;

import com.coloros.cloud.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.util.ResourceUtil;

/**
 * 下拉刷新头部
 */
public class SwipeRefreshAdapter implements IRefreshAdapter {
    private final static String TAG = "SwipeRefreshAdapter";

    private final static String REFRESH_TEXT_NOTICE_PULL = "";
    private final static String REFRESH_TEXT_NOTICE_RELAX = "";
    private final static String REFRESH_TEXT_COMPLETED = "";

    private View mHeadView;
    private Context mContext;
    private IRefreshCallBack mRefreshCallBack;

    /**
     * Null until createHeadView runs. Each text update checks it, and the callback forwarding sits
     * inside the same check.
     */
    private ViewHolder mViewHolder;
    private static class ViewHolder {
        final TextView mRefreshText;
        ViewHolder(View contentView) {
            mRefreshText = (TextView) contentView.findViewById(R.id.refresh_text);
        }
    }

    public SwipeRefreshAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View createHeadView() {
        // Inflated once and cached, so repeated calls return the same header and keep the same
        // holder.
        if (mHeadView == null) {
            mHeadView = LayoutInflater.from(mContext).inflate(R.layout.view_swipe_refresh_head, null);
            mViewHolder = new ViewHolder(mHeadView);
        }
        return mHeadView;
    }

    @Override
    public void noticeToPull() {
        if (mViewHolder != null) {
            mViewHolder.mRefreshText.setText(REFRESH_TEXT_NOTICE_PULL);
        }
    }

    @Override
    public void noticeToRelax() {
        if (mViewHolder != null) {
            mViewHolder.mRefreshText.setText(REFRESH_TEXT_NOTICE_RELAX);
        }
    }

    @Override
    public void refreshCompleted() {
        LogUtil2.debug(TAG, "refreshCompleted");
        // Completion reaches the callback only after the header exists. If createHeadView was
        // never called, this method and startRefresh return without notifying anyone.
        if (mViewHolder != null) {
            mViewHolder.mRefreshText.setText(REFRESH_TEXT_COMPLETED);
            if (mRefreshCallBack != null) {
                mRefreshCallBack.refreshCompleted();
            }
        }
    }

    /**
     * Replaces any earlier callback. Passing null turns forwarding off.
     */
    @Override
    public void setRefreshCallBack(IRefreshCallBack refreshCallBack) {
        mRefreshCallBack = refreshCallBack;
    }

    @Override
    public void startPull() {

    }

    @Override
    public void startRefresh() {
        if (mViewHolder != null) {
            // The loading text comes from resources and is set before forwarding, so the header
            // already shows it when the callback runs.
            mViewHolder.mRefreshText.setText(ResourceUtil.getString(R.string.cd_enter_load));
            if (mRefreshCallBack != null) {
                mRefreshCallBack.startRefresh();
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void onPositionChange(float currentHeight, float distance, float maxTime, boolean isPull, int pageTag) {

    }
}
