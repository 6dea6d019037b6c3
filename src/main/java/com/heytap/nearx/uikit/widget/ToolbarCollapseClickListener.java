/*
 * Collapses the toolbar's expanded action view on any click, whichever view was clicked.
 */
package com.heytap.nearx.uikit.widget;

import android.view.View;

/**
 * 折叠监听器
 */
class ToolbarCollapseClickListener implements View.OnClickListener {final NearToolbar toolbar;
    ToolbarCollapseClickListener(NearToolbar nearToolbar) {toolbar = nearToolbar;}

    @Override
    public void onClick(View view) {toolbar.collapseActionView();}
}
