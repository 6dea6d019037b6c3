/*
 * Ties an activity's toolbar, prompt view, presenter and loading dialog to one lifecycle. Screen
 * state is switched in pairs: each state method updates the prompt view and then calls the
 * showContent or hideContent hook. Toolbar helpers do nothing when the layout has no toolbar. The
 * loading dialog is shown through a task posted to the main thread, and it is dismissed first in
 * onDestroy.
 */
package com.nearme.clouddisk.template.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.coloros.cloud.R;
import com.coloros.cloud.util.LogUtil2;
import com.heytap.nearx.uikit.widget.NearToolbar;
import com.nearme.clouddisk.contract.IPresenter;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.widget.common.ColorRotatingSpinnerDialog;
import com.nearme.clouddisk.widget.prompt.AbsPromptView;
import com.nearme.clouddisk.widget.prompt.DefaultPromptView;

/**
 * Base of the cloud disk screens: the layout from getLayoutRes with its toolbar as action bar, an
 * optional presenter, a prompt view for loading, empty and error states and a loading dialog.
 * Order in onCreate: content view, toolbar, initSupport6Style, prompt view, presenter attach,
 * doInitView, onActivityCreate. The activity is cast to V when attaching, so subclasses with a
 * presenter must implement V.
 */
public abstract class CloudBaseActivity<V, P extends IPresenter<V>> extends AppCompatActivity {
    /**
     * Milliseconds before the loading view appears, so short loads show none.
     */
    protected static final int DELAY_SHOW_TIME = 500;
    private static final String TAG = "CloudBaseActivity";

    protected P mPresenter;
    protected AbsPromptView mPromptView;
    protected NearToolbar mToolBar;
    protected ViewGroup mColorAppBarLayout;
    /**
     * Built on the first showLoadingDialog call and reused; null until then.
     */
    private ColorRotatingSpinnerDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById, or the toolbar and app bar lookups
        // return null.
        setContentView(getLayoutRes());
        mColorAppBarLayout = findViewById(R.id.app_bar_layout);
        mToolBar = findViewById(R.id.toolbar);
        // The toolbar is optional; without it there is no support action bar and every toolbar
        // helper below is a no-op.
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        initSupport6Style();
        mPromptView = createPromptView();
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
        doInitView(savedInstanceState);
        onActivityCreate();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is closed while its window is still
        // attached.
        hideLoadingDialog();
        super.onDestroy();
        // The presenter is detached only after the platform teardown, and the prompt view is
        // released last.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        if (mPromptView != null) {
            mPromptView.destroy();
        }
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    protected abstract void doInitView(@Nullable Bundle savedInstanceState);

    /**
     * Runs after doInitView, when the views are bound.
     */
    protected void onActivityCreate() {
    }

    /**
     * Window and bar styling, before the views are bound.
     */
    protected void initSupport6Style() {
    }

    protected P createPresenter() {
        return null;
    }

    protected AbsPromptView createPromptView() {
        return new DefaultPromptView(this);
    }

    /**
     * Pads the view by the app bar height, for content laid out below an overlaying app bar.
     */
    protected void setPaddingTop(final View view) {
        // Layouts without an app bar keep their padding unchanged.
        if (view == null || mColorAppBarLayout == null) {
            return;
        }
        // Posted so the height is read after the app bar's layout pass; read directly before the
        // first layout it would be 0.
        mColorAppBarLayout.post(new Runnable() {
            @Override
            public void run() {
                // Only the top padding changes; the left, right and bottom values are copied from
                // the view.
                view.setPadding(view.getPaddingLeft(), mColorAppBarLayout.getMeasuredHeight(),
                        view.getPaddingRight(), view.getPaddingBottom());
            }
        });
    }

    public boolean checkActivityIsAlive() {
        return CloudDiskUtil.checkActivityIsAlive(this);
    }

    public NearToolbar getToolBar() {
        return mToolBar;
    }

    public Menu getMenu() {
        // Null when there is no toolbar, which makes inflateMenu ignore its argument.
        return mToolBar != null ? mToolBar.getMenu() : null;
    }

    /**
     * Replaces the toolbar's items by the given menu.
     */
    public void inflateMenu(int menuRes) {
        Menu menu = getMenu();
        if (menu != null) {
            menu.clear();
            getMenuInflater().inflate(menuRes, menu);
        }
    }

    public void setIsTitleCenterStyle(boolean isTitleCenterStyle) {
        if (mToolBar != null) {
            mToolBar.setIsTitleCenterStyle(isTitleCenterStyle);
        }
    }

    public void setNavigationIcon(Drawable icon) {
        if (mToolBar != null) {
            mToolBar.setNavigationIcon(icon);
        }
    }

    public void setNavigationIcon(int resId) {
        if (mToolBar != null) {
            mToolBar.setNavigationIcon(resId);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        if (mToolBar != null) {
            mToolBar.setSubtitle(subtitle);
        }
    }

    public void setTitleTextColor(int color) {
        if (mToolBar != null) {
            mToolBar.setTitleTextColor(color);
        }
    }

    public void setSubtitleTextColor(int color) {
        if (mToolBar != null) {
            mToolBar.setSubtitleTextColor(color);
        }
    }

    public void showDivider() {
        if (mToolBar != null) {
            // showBottomDivider is a plain field, so invalidate is needed for the toolbar to
            // redraw with or without the divider.
            mToolBar.showBottomDivider = true;
            mToolBar.invalidate();
        }
    }

    public void hideDivider() {
        if (mToolBar != null) {
            mToolBar.showBottomDivider = false;
            mToolBar.invalidate();
        }
    }

    public boolean isDialogLoading() {
        // False before the first showLoadingDialog, since the dialog does not exist yet.
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    /**
     * Always runs on the main thread. The dialog is built once and reused; a message id of zero or
     * less uses the default text.
     */
    public void showLoadingDialog(final boolean cancelable, final int loadingMsgRid) {
        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The task runs later, so the activity may have finished since the call; the
                // dialog is then not created.
                if (!CloudDiskUtil.checkActivityIsAlive(CloudBaseActivity.this)) {
                    return;
                }
                if (mLoadingDialog == null) {
                    mLoadingDialog = new ColorRotatingSpinnerDialog(CloudBaseActivity.this);
                }
                // Cancelable and title are reapplied on every call, so a second call while the
                // dialog is visible updates its text in place.
                mLoadingDialog.setCancelable(cancelable);
                mLoadingDialog.setTitle(getString(loadingMsgRid > 0 ? loadingMsgRid : R.string.cd_enter_load));
                // A dialog that is already showing is not shown again, so repeated calls keep a
                // single dialog.
                if (!mLoadingDialog.isShowing()) {
                    try {
                        // Failures from show are logged and not rethrown, so the caller never sees
                        // them.
                        mLoadingDialog.show();
                    } catch (Exception e) {
                        LogUtil2.error(TAG, "showLoadingDialog failed. error = " + e.getMessage());
                    }
                }
            }
        });
    }

    public void hideLoadingDialog() {
        // Does nothing when no dialog was built or it is already hidden.
        if (isDialogLoading()) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                LogUtil2.error(TAG, "hideLoadingDialog failed. error = " + e.getMessage());
            }
        }
    }

    public void showLoadingView() {
        if (mPromptView != null) {
            // The content is not hidden here; hideContent is passed as a callback together with
            // the delay.
            mPromptView.showLoadingViewDelay(DELAY_SHOW_TIME, new AbsPromptView.HideContentCallBack() {
                @Override
                public void hideContentView() {
                    hideContent();
                }
            });
        }
    }

    public void showContentView() {
        if (mPromptView != null) {
            mPromptView.hide();
        }
        // showContent runs even without a prompt view, so the content is restored in either case.
        showContent();
    }

    public void showEmptyView() {
        if (mPromptView != null) {
            mPromptView.showEmptyView();
        }
        // The empty and error states both hide the content, so the prompt view is the only thing
        // shown.
        hideContent();
    }

    public void showErrorView() {
        if (mPromptView != null) {
            mPromptView.showErrorView();
        }
        hideContent();
    }

    public void hidePromptView() {
        if (mPromptView != null) {
            mPromptView.hide();
        }
    }

    /**
     * Hook for subclasses to show their own content views; empty by default, so without an
     * override the state methods only change the prompt view.
     */
    public void showContent() {
    }

    public void hideContent() {
    }
}
