/*
 * Slides a bottom action menu with copy, rename, move and delete buttons in and out over the
 * hosting activity's window. The constructor inflates the layout and routes all four buttons
 * through one internal listener to whatever listener setClickListener installed. It also finds the
 * window decor view from the context. show and hide run a translationY animation: showing attaches
 * the menu to the decor view when the slide starts, and hiding detaches it at the end and
 * re-enables move and rename. destroy drops the listener and the decor reference and cancels a
 * running animation.
 */
package com.nearme.clouddisk.widget;

import com.coloros.cloud.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ResourceUtil;

public class CloudBottomMenu {
    /**
     * Animation length in milliseconds, passed to setDuration for both show and hide.
     */
    private static final int CONTENT_VIEW_SHOW_HIDE_DURATION = 250;

    /**
     * Last enabled state applied to the move button; the setter compares against it so repeated
     * calls with the same value skip the view-tree walk.
     */
    private boolean mBtnMoveEnable = true;

    private boolean mBtnRenameEnable = true;

    private View.OnClickListener mClickListener;
    /**
     * Menu height in pixels from a dimension resource, used as the off-screen translationY so the
     * menu starts or ends exactly its own height below its resting place.
     */
    private int mContentHeight;
    /**
     * Decor view of the activity found from the constructor context, where the menu is added on
     * show; null if no activity was found or after destroy.
     */
    private View mDecorView;
    private ObjectAnimator mMenuAnimator;
    private View mBtnMove;
    private View mBtnRename;
    private View mRootView;

    public CloudBottomMenu(Context context) {
        initView(context);
    }

    private void animatorBottomMenu(final boolean isShow) {
        // A running animator is cancelled first so two animators never drive translationY at once;
        // on Android, cancel also dispatches onAnimationEnd, so a cancelled hide still detaches
        // the view.
        if (mMenuAnimator != null && mMenuAnimator.isRunning()) {
            mMenuAnimator.cancel();
            mMenuAnimator = null;
        }
        // Show animates from mContentHeight to 0 and hide from 0 to mContentHeight; with a 56 px
        // menu, show runs translationY 56 to 0. Hide always starts at 0, so hiding mid-show jumps
        // to the resting position first.
        mMenuAnimator = ObjectAnimator.ofFloat(mRootView, "translationY",
                new float[]{isShow ? mContentHeight : 0, isShow ? 0 : mContentHeight});
        mMenuAnimator.setDuration(CONTENT_VIEW_SHOW_HIDE_DURATION);
        mMenuAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a hide detaches the view from whatever ViewGroup holds it and restores move
                // and rename to enabled, so the next show starts with every button active.
                if (!isShow) {
                    ViewParent parent = mRootView.getParent();
                    if (parent instanceof ViewGroup) {
                        ViewGroup viewParent = (ViewGroup) parent;
                        viewParent.removeView(mRootView);
                    }
                    setBtnMoveEnable(true);
                    setBtnRenameEnable(true);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The view is attached only as a show animation begins, and only when a decor view
                // was found.
                if (isShow && mDecorView instanceof ViewGroup) {
                    ((ViewGroup) mDecorView).addView(mRootView);
                }
            }
        });
        mMenuAnimator.start();
    }

    private void initView(Context context) {
        // Inflated without a parent, so it stays detached until a show starts.
        mRootView = LayoutInflater.from(context).inflate(R.layout.cloud_disk_bottom_menu, null);
        // One shared listener forwards each click to whatever mClickListener holds at click time,
        // so the listener can be swapped or cleared without rebinding the buttons; clicks are
        // dropped while it is null.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(v);
                }
            }
        };
        // Rename and move are kept in fields because their enabled state changes; copy and delete
        // only receive the listener.
        mBtnRename = mRootView.findViewById(R.id.btn_rename);
        mBtnMove = mRootView.findViewById(R.id.btn_move);
        mRootView.findViewById(R.id.btn_copy).setOnClickListener(onClickListener);
        mBtnRename.setOnClickListener(onClickListener);
        mBtnMove.setOnClickListener(onClickListener);
        mRootView.findViewById(R.id.btn_delete).setOnClickListener(onClickListener);

        mContentHeight = ResourceUtil.getDimensionPixelOffset(R.dimen.cloud_disk_bottom_menu_height);
        Activity activity = CloudDiskUtil.scanActivityFromContext(context);
        if ( activity != null ) {
            mDecorView = activity.getWindow().getDecorView();
        }
    }

    /**
     * Sets the enabled state on the view and, for a ViewGroup, recursively on every descendant, so
     * nested icons and labels change state too.
     */
    private void setBtnEnable(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            view.setEnabled(enabled);
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setBtnEnable(viewGroup.getChildAt(i), enabled);
            }
            return;
        }
        view.setEnabled(enabled);
    }

    /**
     * Does not detach an idle, shown menu; a hide in progress is cancelled, which still runs its
     * end callback.
     */
    public void destroy() {
        setClickListener(null);
        mDecorView = null;
        if (mMenuAnimator != null && mMenuAnimator.isRunning()) {
            mMenuAnimator.cancel();
            mMenuAnimator = null;
        }

    }

    public void hide() {
        animatorBottomMenu(false);
    }

    /**
     * Returns early when the state is unchanged.
     */
    public void setBtnMoveEnable(boolean enable) {
        if (mBtnMoveEnable == enable) {
            return;
        }
        mBtnMoveEnable = enable;
        setBtnEnable(mBtnMove, mBtnMoveEnable);
    }

    public void setBtnRenameEnable(boolean enable) {
        if (mBtnRenameEnable == enable) {
            return;
        }
        mBtnRenameEnable = enable;
        setBtnEnable(mBtnRename, mBtnRenameEnable);
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        mClickListener = onClickListener;
    }

    public void show() {
        animatorBottomMenu(true);
    }
}
