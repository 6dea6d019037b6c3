/*
 * Base fragment that builds its view in a fixed order: onCreateView inflates the layout, creates
 * the prompt view and an optional presenter, attaches the presenter, then calls doInitView and
 * startLoadData, so subclasses can use mRootView and mPresenter in both. onDestroyView detaches
 * the presenter and destroys the prompt view; because onCreateView is final and asks
 * createPresenter each time, a recreated view gets a new presenter. Loading, empty, error and
 * no-task states go through the prompt view plus the hideContent and showContent hooks. A spinner
 * dialog can be shown at once or after DELAY_SHOW_TIME, and title, menu and navigation-icon calls
 * are forwarded to a CloudBaseActivity host only while it is alive.
 */
package com.nearme.clouddisk.template.fragment;

import text.LogHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.coloros.cloud.R;

import com.heytap.nearx.uikit.internal.widget.dialog.ColorGradientLinearLayout;
import com.nearme.clouddisk.contract.IPresenter;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.template.activity.CloudBaseActivity;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ResourceUtil;
import com.nearme.clouddisk.widget.common.ColorRotatingSpinnerDialog;
import com.nearme.clouddisk.widget.prompt.AbsPromptView;
import com.nearme.clouddisk.widget.prompt.DefaultPromptView;

/**
 * V is the view type the presenter is attached to; subclasses must implement V themselves, since
 * onCreateView passes this to attachView.
 */
public abstract class BaseFragment<V, P extends IPresenter<V>> extends Fragment {
    protected static final int DELAY_SHOW_TIME = 500;
    private static final String TAG = "BaseFragment";
    protected P mPresenter;
    protected AbsPromptView mPromptView;
    protected ViewGroup mRootView;
    private ColorRotatingSpinnerDialog mLoadingDialog;
    /**
     * The pending delayed show; replaced by each showLoadingDialogDelayed call and removed by
     * hideLoadingDialog.
     */
    private Runnable mRunnable;

    /**
     * Sets the arguments on the given instance and returns that same instance, so the caller keeps
     * its concrete type.
     */
    public static <T extends BaseFragment> T newInstance(T fragment, Bundle args) {
        fragment.setArguments(args);
        return fragment;
    }

    protected AbsPromptView createPromptView() {
        return new DefaultPromptView(getActivity());
    }

    /**
     * Returns null when the host is not a CloudBaseActivity or is no longer alive.
     */
    public Menu getMenu() {
        Activity activity = getActivity();
        if (activity instanceof CloudBaseActivity) {
            if (CloudDiskUtil.checkActivityIsAlive(activity)) {
                return ((CloudBaseActivity) activity).getMenu();
            }
        }
        return null;
    }

    /**
     * Removing the pending runnable first means a hide within the delay stops a delayed dialog
     * from ever appearing. dismiss is wrapped because it can throw when the dialog's window is
     * already gone.
     */
    public void hideLoadingDialog() {
        CloudDiskExecutorHelper.getInstance().removeMainThreadRunnable(mRunnable);
        if (isDialogLoading()) {
            if (CloudDiskUtil.checkActivityIsAlive(getActivity())) {
                try {
                    mLoadingDialog.dismiss();
                } catch (Exception e) {
                    LogHelper.logException(e, LogHelper.buildMessage("hideLoadingDialog failed. error = "), TAG);
                }
            }
        }
    }

    protected void hidePromptView() {
        if (mPromptView != null) {
            mPromptView.hide();
        }
    }

    public void inflateMenu(int menuRes) {
        Activity activity = getActivity();
        if (activity instanceof CloudBaseActivity) {
            if (CloudDiskUtil.checkActivityIsAlive(activity)) {
                ((CloudBaseActivity) activity).inflateMenu(menuRes);
            }
        }
    }

    public boolean isDialogLoading() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(getLayoutRes(), container, false);
        mPromptView = createPromptView();
        mPresenter = createPresenter();
        if (mPresenter != null) {
            // The cast is unchecked under erasure, so it never throws here even if this fragment
            // does not implement V.
            mPresenter.attachView((V) this);
        }
        doInitView(savedInstanceState);
        startLoadData();
        return mRootView;
    }

    /**
     * Detaching here pairs with attachView in onCreateView, so the presenter and view are linked
     * only while this view exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        if (mPromptView != null) {
            mPromptView.destroy();
        }
    }

    public void setIsTitleCenterStyle(boolean isTitleCenterStyle) {
        Activity activity = getActivity();
        if (activity instanceof CloudBaseActivity) {
            if (CloudDiskUtil.checkActivityIsAlive(activity)) {
                ((CloudBaseActivity) activity).setIsTitleCenterStyle(isTitleCenterStyle);
            }
        }
    }

    public void setNavigationIcon(Drawable icon) {
        Activity activity = getActivity();
        if (activity instanceof CloudBaseActivity) {
            if (CloudDiskUtil.checkActivityIsAlive(activity)) {
                ((CloudBaseActivity) activity).setNavigationIcon(icon);
            }
        }
    }

    public void setTitle(int resId) {
        Activity activity = getActivity();
        if (CloudDiskUtil.checkActivityIsAlive(activity)) {
            activity.setTitle(resId);
        }
    }

    /**
     * Hides the prompt first, then lets the subclass reveal its content through the showContent
     * hook.
     */
    protected void showContentView() {
        if (mPromptView != null) {
            mPromptView.hide();
        }

        showContent();
    }

    /**
     * The empty, error and no-task variants below all follow this pattern: prompt shown, then
     * content hidden through the hook.
     */
    protected void showEmptyView() {
        if (mPromptView != null) {
            mPromptView.showEmptyView();
        }

        hideContent();
    }

    protected void showErrorView() {
        if (mPromptView != null) {
            mPromptView.showErrorView();
        }

        hideContent();
    }

    /**
     * Posted to the main thread. The dialog is created once and reused; cancelable is updated on
     * every call, and on reuse an empty cancel listener replaces any earlier one. A dialog already
     * showing is only retitled, not shown again.
     */
    public void showLoadingDialog(boolean cancelable, int loadingMsgRid) {
        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable because it may run after the host has gone.
                if (CloudDiskUtil.checkActivityIsAlive(getActivity())) {
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new ColorRotatingSpinnerDialog(getActivity());
                        mLoadingDialog.setCancelable(cancelable);
                    } else {
                        mLoadingDialog.setCancelable(cancelable);
                        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                    }

                    // Values above 0 are used as string resource ids; 0 or a negative value falls
                    // back to cd_enter_load.
                    if (loadingMsgRid > 0) {
                        mLoadingDialog.setTitle(getString(loadingMsgRid));
                    } else {
                        mLoadingDialog.setTitle(getString(R.string.cd_enter_load));
                    }

                    if (!mLoadingDialog.isShowing()) {
                        try {
                            mLoadingDialog.show();
                            //注意：show后才能获取内部的view
                            ColorGradientLinearLayout parentLayout = mLoadingDialog.findViewById(R.id.parentPanel);
                            parentLayout.setThemeColor(ResourceUtil.getColor(R.color.cd_theme));
                        } catch (Exception e) {
                            LogHelper.logException(e, LogHelper.buildMessage("showLoadingDialog failed. error = "), TAG);
                        }
                    }
                }
            }
        });
    }

    /**
     * 500ms延时显示进度dialog
     */
    public final void showLoadingDialogDelayed(final int resId) {
        CloudDiskExecutorHelper.getInstance().removeMainThreadRunnable(mRunnable);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                showLoadingDialog(false, resId);
            }
        };

        CloudDiskExecutorHelper.getInstance().postToMainThread(mRunnable, DELAY_SHOW_TIME);
    }

    /**
     * The prompt view gets hideContent as a callback, so it decides when the content is hidden;
     * with no prompt view nothing changes.
     */
    protected void showLoadingView() {
        if (mPromptView != null) {
            mPromptView.showLoadingViewDelay(DELAY_SHOW_TIME, new AbsPromptView.HideContentCallBack() {
                @Override
                public void hideContentView() {
                    hideContent();
                }
            });
        }
    }

    protected void showNotTaskView() {
        if (mPromptView != null) {
            mPromptView.showNotTaskView();
        }

        hideContent();
    }

    public void setNavigationIcon(int resId) {
        Activity activity = getActivity();
        if (activity instanceof CloudBaseActivity) {
            if (CloudDiskUtil.checkActivityIsAlive(activity)) {
                ((CloudBaseActivity) activity).setNavigationIcon(resId);
            }
        }
    }

    public void setTitle(String title) {
        Activity activity = getActivity();
        if (CloudDiskUtil.checkActivityIsAlive(activity)) {
            activity.setTitle(title);
        }
    }

    /**
     * Default is no presenter; every presenter use in this class is null-checked.
     */
    protected P createPresenter() {
        return null;
    }

    protected abstract void doInitView(@Nullable Bundle savedInstanceState);

    @LayoutRes
    protected abstract int getLayoutRes();

    /**
     * Hooks the state methods call to hide or reveal the subclass's own content; both do nothing
     * by default.
     */
    protected void hideContent() {
    }

    protected void showContent() {
    }

    /**
     * Called once per onCreateView, right after doInitView.
     */
    protected abstract void startLoadData();
}
