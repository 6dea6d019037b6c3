package com.nearme.clouddisk.widget.refresh;

import android.view.View;

/**
 * 定义RefreshView与Adapter的交互
 */
public interface IRefreshAdapter extends IRefreshCallBack {
    /**
     * 创建RefreshView的头部
     *
     * @return 头部View
     */
    View createHeadView();

    /**
     * 提示用户继续下拉
     */
    void noticeToPull();

    /**
     * 提示用户松开
     */
    void noticeToRelax();

    /**
     * 设置监听器
     *
     * @param refreshCallBack 监听器
     */
    void setRefreshCallBack(IRefreshCallBack refreshCallBack);

    /**
     * SwipeRefreshAdapter implements this as a no-op, just as it does reset and onPositionChange.
     */
    void startPull();

    /**
     * 把头部还原
     */
    void reset();

    /**
     * 下拉位置变化时触发
     *
     * @param currentHeight 当前下拉的距离
     * @param distance      RefreshView的高度
     * @param maxTime       下拉到distance后下拉动画的对应时间
     * @param isPull        是否是下拉
     * @param pageTag       当前页面标签
     */
    void onPositionChange(float currentHeight, float distance, float maxTime, boolean isPull, int pageTag);
}
