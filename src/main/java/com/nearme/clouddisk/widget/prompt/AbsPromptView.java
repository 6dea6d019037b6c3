/*
 * Base for full-screen prompt overlays (empty, error, loading, no-task) that attach to a parent
 * container on show and detach on hide. show adds the view to a caller-supplied parent. Failing
 * that, it uses the window decor view of the Activity found from the context. hide removes the
 * view from whatever parent it currently has. An atomic flag records whether the view was added,
 * so repeated show or hide calls are ignored.
 */
package com.nearme.clouddisk.widget.prompt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.nearme.clouddisk.util.CloudDiskUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定义AbsPromptView的行为
 */
public abstract class AbsPromptView extends RelativeLayout {
    public interface HideContentCallBack {
        void hideContentView();
    }

    // 父容器
    private ViewGroup mParentView;

    // 记录父容器中是否添加了该view
    private AtomicBoolean mAtomicBoolean = new AtomicBoolean(false);

    public AbsPromptView(Context context) {
        super(context, null, 0);
    }

    public AbsPromptView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public AbsPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //关闭PromptView
    public void destroy() {
    }

    //隐藏PromptView
    public void hide() {
        if (!mAtomicBoolean.get()) {
            return;
        }
        mAtomicBoolean.set(false);
        // Removes the view from its actual current parent rather than from mParentView, so this
        // works whichever container show chose.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    /**
     * 设置默认父容器
     */
    public void setParentView(ViewGroup parentView) {
        mParentView = parentView;
    }

    /**
     * 显示PromptView，默认获取Activity的DecorView作为父容器
     */
    public void show() {
        if (mAtomicBoolean.get()) {
            return;
        }
        mAtomicBoolean.set(true);

        // The decor-view fallback is cached in mParentView, so later shows reuse it without
        // scanning the context again.
        if (mParentView == null) {
            Activity activity = CloudDiskUtil.scanActivityFromContext(getContext());
            if (activity == null) {
                return;
            }
            // 获取Activity的DecorView作为父容器
            mParentView = (ViewGroup) activity.getWindow().getDecorView();
        }
        // Match-parent in both dimensions, so the prompt covers the whole container.
        mParentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 显示Empty提示
     */
    public abstract void showEmptyView();

    /**
     * 显示Error提示
     */
    public abstract void showErrorView();

    /**
     * 隐藏Content，显示Loading提示
     */
    public abstract void showLoadingView(HideContentCallBack hideContentCallBack);

    /**
     * 隐藏Content，显示Loading提示，加延时，delayMillis之后再显示加载提示
     */
    public abstract void showLoadingViewDelay(int delayMillis, HideContentCallBack hideContentCallBack);

    /**
     * 显示当前无执行中的任务的提示，
     */
    public abstract void showNotTaskView();
}
