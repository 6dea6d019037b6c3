/*
 * A drop-down PopupWindow that lists album directories in a vertical recycler view. When it opens,
 * the list slides down from above while a tap-to-close mask fades in; closing plays the reverse.
 * showAsDropDown shows the window and then starts the show animation. dismiss only starts the hide
 * animation; the real PopupWindow dismissal runs when that animation ends, followed by the
 * listener's hidePopupEnd. The listener also gets the animation fraction on every frame and the
 * chosen item's path on a click, so swapData must run before any item can be clicked.
 */
package com.nearme.clouddisk.widget.spinner;

import com.coloros.cloud.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.nearme.clouddisk.dao.SingleChooseDao;
import com.nearme.clouddisk.data.bean.list.AlbumDirEntity;
import com.nearme.clouddisk.manager.common.BlockItemGenerateManager;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;
import com.nearme.clouddisk.util.ResourceUtil;

import java.util.List;

/**
 * PopupWindow 从上到下
 */
public class AlbumChoosePopup extends PopupWindow implements SingleChooseDao, BaseRvAdapter.OnItemClickListener {
    /**
     * Length in milliseconds of both the show and the hide animation.
     */
    private static final int CONTENT_VIEW_SHOW_HIDE_DURATION = 300;
    private ObjectAnimator mBoardAnimator;
    private boolean mIsShow;
    private BaseRvAdapter mAdapter;
    private NearRecyclerView mFunRecyclerView;
    private OnPopupWindowListener mPopupWindowListener;
    private View mBottomView;
    /**
     * Slide distance for the list: it moves between translationY -mContentHeight (hidden above)
     * and 0 (in place).
     */
    private int mContentHeight;
    private String mSelectedAlbumPath;
    private List<AlbumDirEntity> mData;

    public AlbumChoosePopup(Context context) {
        super(context);
        // initPopupWindow must run first, because initData attaches the adapter to
        // mFunRecyclerView, which initPopupWindow looks up.
        initPopupWindow(context);
        initData(context);
    }

    private void initData(Context context) {
        mContentHeight = ResourceUtil.getDimensionPixelOffset(R.dimen.popup_window_content_view_max_height);
        mAdapter = new BaseRvAdapter(context);
        mFunRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(this);
    }

    private void initPopupWindow(Context context) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Style 0 turns off the window's own animation, so only the translation animation in
        // animatorBottomMenu is seen.
        setAnimationStyle(0);
        // An empty ColorDrawable has color 0, which gives the window a transparent background.
        setBackgroundDrawable(new ColorDrawable());
        // 允许外部触摸
        setOutsideTouchable(true);
        // 允许焦点
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mFunRecyclerView = (NearRecyclerView) contentView.findViewById(R.id.recycler_view);
        mBottomView = contentView.findViewById(R.id.bottom_menu_mask);
        // A tap on the mask goes through the overridden dismiss, so the hide animation plays.
        mBottomView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        mFunRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }


    /**
     * Builds a new animator on each call; with mContentHeight 600, showing runs translationY from
     * -600 to 0 and hiding runs from 0 to -600.
     */
    private void animatorBottomMenu(final boolean isShow) {
        if (mBoardAnimator != null && mBoardAnimator.isRunning()) {
            mBoardAnimator.cancel();
            mBoardAnimator = null;
        }
        mBoardAnimator = ObjectAnimator.ofFloat(mFunRecyclerView, "translationY", isShow ? -mContentHeight : 0, isShow ? 0 : -mContentHeight);
        mBoardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isShow && mPopupWindowListener != null) {
                    mPopupWindowListener.expandPopupStart();
                }
                super.onAnimationStart(animation);
            }

            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // On hide, the window is closed through AlbumChoosePopup.super.dismiss, because
                // the overridden dismiss would start yet another hide animation.
                if (!isShow) {
                    AlbumChoosePopup.super.dismiss();
                    if (mPopupWindowListener != null) {
                        mPopupWindowListener.hidePopupEnd();
                    }
                }
            }
        });
        mBoardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(final ValueAnimator animation) {
                // The raw fraction, 0 to 1, is passed on rather than the interpolated value, so
                // the mask alpha goes 0→1 on show and 1→0 on hide. Listeners get the same number
                // either way and must check isShow to learn the direction.
                final float value = animation.getAnimatedFraction();
                mBottomView.setAlpha(isShow ? value : 1 - value);
                if (mPopupWindowListener != null) {
                    mPopupWindowListener.onAnimationUpdate(value);
                }
            }
        });
        mBoardAnimator.setDuration(CONTENT_VIEW_SHOW_HIDE_DURATION);
        mBoardAnimator.start();
    }

    //把清空的全部释放掉 停掉动画、移除观察者以及数据。
    public void destroy() {
        // The listener is detached first, so cancelling a running hide animation below cannot
        // reach hidePopupEnd on the caller. The adapter and data are then dropped, so no other
        // method should be called after this.
        setOnItemChooseListener(null);
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }
        if (mBoardAnimator != null && mBoardAnimator.isRunning()) {
            mBoardAnimator.cancel();
            mBoardAnimator = null;
        }
        if (mData != null) {
            // This clears the list object that was handed to swapData.
            mData.clear();
            mData = null;
        }
    }

    @Override
    public void dismiss() {
        // The flag is set before the animation starts, so listeners that read isShow during
        // onAnimationUpdate already see the closing direction.
        mIsShow = false;
        animatorBottomMenu(false);
    }

    @Override public String getSelectedAlbumPath() {
        return mSelectedAlbumPath;
    }

    public boolean isShow() {
        return mIsShow;
    }

    @Override
    public void onItemClick(final ViewGroup parent, final View view, final int position, final long id) {
        dismiss();
        if (mPopupWindowListener != null) {
            // The path is taken from mData at the clicked position, so adapter rows must stay in
            // the same order as mData.
            mPopupWindowListener.onItemChoose(mData.get(position).getAlbumDirPath());
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemChooseListener(final OnPopupWindowListener popupWindowListener) {
        mPopupWindowListener = popupWindowListener;
    }

    public void setSelectedAlbumPath(final String path) {
        mSelectedAlbumPath = path;
    }


    @Override
    public void showAsDropDown(View anchor) {
        // The window is attached before the flag is set and the slide starts, so the first
        // animation frame draws into a visible window.
        super.showAsDropDown(anchor);
        mIsShow = true;
        animatorBottomMenu(true);
    }

    public void swapData(@NonNull List<AlbumDirEntity> data) {
        this.mData = data;
        // The list is kept for position lookups in onItemClick, and a converted copy becomes the
        // adapter's items.
        mAdapter.swapData(BlockItemGenerateManager.createAlbumChooseBlockItem(mData));
    }

    /**
     * Callbacks come in this order: expandPopupStart when the show starts, onAnimationUpdate on
     * every frame, onItemChoose on a click, and hidePopupEnd after the hide animation ends and the
     * window is gone.
     */
    public interface OnPopupWindowListener {
        void expandPopupStart();

        void hidePopupEnd();

        void onAnimationUpdate(float f);

        void onItemChoose(String albumPath);
    }
}
