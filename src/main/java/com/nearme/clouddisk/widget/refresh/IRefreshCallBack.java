package com.nearme.clouddisk.widget.refresh;

/**
 * 定义刷新的回调，由Adapter调用，执行后续的刷新事件
 */
public interface IRefreshCallBack {
    /**
     * 刷新完成
     */
    void refreshCompleted();

    /**
     * 开始执行刷新事件
     */
    void startRefresh();
}
