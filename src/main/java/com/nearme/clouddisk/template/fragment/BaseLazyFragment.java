/*
 * Runs loadData on the second trigger, counting view creation (startLoadData) and a visible user
 * hint, so a fragment whose view is built before it is shown loads when it becomes visible.
 */
package com.nearme.clouddisk.template.fragment;

public abstract class BaseLazyFragment extends BaseFragment {
    private static final long MIN_CLICK_DELAY_TIME = 500L;
    private static final String TAG = "BaseLazyFragment";
    /**
     * Static, so the click throttle is shared by every instance; limitClick returns false for
     * clicks within 500 ms of the last accepted one.
     */
    private static long mLastCLickTime;
    private boolean mCanLoadData;
    private boolean mHasLoadData;

    /**
     * First call only arms mCanLoadData; a later call loads. Example: view created, then
     * setUserVisibleHint(true) loads on the hint.
     */
    private void chargeLoad() {
        if (mCanLoadData) {
            loadData();
            mHasLoadData = true;
        } else {
            mCanLoadData = true;
        }
    }

    /**
     * 防快速点击
     */
    protected boolean limitClick() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - mLastCLickTime) <= MIN_CLICK_DELAY_TIME) {
            return false;
        }
        mLastCLickTime = now;
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !mHasLoadData) {
            chargeLoad();
        }
    }

    @Override
    protected final void startLoadData() {
        chargeLoad();
    }

    protected abstract void loadData();
}
