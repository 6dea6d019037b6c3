/*
 * Implements the state-switching flow shared by prompt views: each public show method clears the
 * current children, asks the subclass to add the view for that state, then attaches the prompt via
 * show. Loading can be delayed through a single pending main-thread runnable. The empty, error and
 * no-task methods, hide and destroy all cancel that runnable first, so a late loading callback
 * cannot replace a state chosen afterwards. The public state methods are final, so subclasses vary
 * only the add hooks.
 */
package com.nearme.clouddisk.widget.prompt;

import android.content.Context;
import android.util.AttributeSet;

import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;

/**
 * 对PromptView进行基础实现
 * 针对网络加载失败、内容为空、正在加载、无任务等各种状态定义了对应的方法。
 */
public abstract class BasePromptView extends AbsPromptView {
    /**
     * The single pending delayed-loading task. It is replaced on each delayed call and cancelled
     * by every other state change.
     */
    private Runnable mRunnable;

    public BasePromptView(Context context) {
        super(context, null, 0);
    }

    public BasePromptView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public BasePromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void destroy() {
        // Cancels pending loading so it cannot re-show the prompt after teardown. Unlike hide, it
        // leaves the view attached.
        CloudDiskExecutorHelper.getInstance().removeMainThreadRunnable(mRunnable);
    }

    // 隐藏PromptView
    @Override
    public void hide() {
        super.hide();
        CloudDiskExecutorHelper.getInstance().removeMainThreadRunnable(mRunnable);
    }

    @Override
    public final void showEmptyView() {
        CloudDiskExecutorHelper.getInstance().removeMainThreadRunnable(mRunnable);
        removeAllViews();
        addNoContentView();
        show();
    }

    @Override
    public final void showErrorView() {
        CloudDiskExecutorHelper.getInstance().removeMainThreadRunnable(mRunnable);
        removeAllViews();
        addErrorView();
        show();
    }

    @Override
    public final void showLoadingView(final HideContentCallBack hideContentCallBack) {
        // There is no cancel here because the delayed runnable itself calls this method. The
        // callback runs only after the loading view is attached.
        removeAllViews();
        addLoadingView();
        show();
        if (hideContentCallBack != null) {
            hideContentCallBack.hideContentView();
        }
    }

    @Override
    public final void showLoadingViewDelay(int delayMillis, final HideContentCallBack hideContentCallBack) {
        // Cancelling first keeps at most one delayed task. Calling with 500 and then 300 shows
        // loading once, 300 ms after the second call. A zero or negative delay shows loading at
        // once.
        CloudDiskExecutorHelper.getInstance().removeMainThreadRunnable(mRunnable);
        if (delayMillis <= 0) {
            showLoadingView(hideContentCallBack);
            return;
        }

        mRunnable = new Runnable() {
            @Override
            public void run() {
                showLoadingView(hideContentCallBack);
            }
        };

        CloudDiskExecutorHelper.getInstance().postToMainThread(mRunnable, delayMillis);
    }

    @Override
    public final void showNotTaskView() {
        CloudDiskExecutorHelper.getInstance().removeMainThreadRunnable(mRunnable);
        removeAllViews();
        addNoTaskView();
        show();
    }

    /**
     * 显示错误视图
     */
    protected abstract void addErrorView();

    /**
     * 显示Loading视图
     */
    protected abstract void addLoadingView();

    /**
     * 显示空白视图
     */
    protected abstract void addNoContentView();

    /**
     * 显示无任务视图
     */
    protected abstract void addNoTaskView();
}
