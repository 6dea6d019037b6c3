/*
 * Passes each action menu click to the toolbar's mOnMenuItemClickListener. The listener is read at
 * click time, so one set later still receives clicks. With no listener it returns false, meaning
 * the click was not handled.
 */
package com.heytap.nearx.uikit.widget;

import android.view.MenuItem;

import androidx.appcompat.widget.ActionMenuView;

/**
 * 菜单点击分发器
 * 分发菜单项点击事件到用户设置的监听器
 */
class ToolbarMenuItemClickForwarder implements ActionMenuView.OnMenuItemClickListener {final NearToolbar toolbar;
    ToolbarMenuItemClickForwarder(NearToolbar nearToolbar) {toolbar = nearToolbar;}

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if(toolbar.mOnMenuItemClickListener != null) {
            return toolbar.mOnMenuItemClickListener.onMenuItemClick(menuItem);
        }
        return false;
    }
}
