/*
 * Shows the toolbar's overflow menu when run, so the call can be posted to run later.
 */
package com.heytap.nearx.uikit.widget;

/**
 * 显示溢出菜单的任务
 */
class ToolbarOverflowRunnable implements Runnable {final NearToolbar toolbar;
    ToolbarOverflowRunnable(NearToolbar nearToolbar) {toolbar = nearToolbar;}

    @Override
    public void run() { toolbar.showOverflowMenu();}
}
