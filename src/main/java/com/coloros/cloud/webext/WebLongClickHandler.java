/*
 * Shared, stateless long-click listener that returns false, so long clicks stay unconsumed and
 * normal handling continues.
 */
package com.coloros.cloud.webext;

import android.view.View;

public final class WebLongClickHandler implements View.OnLongClickListener {

    public static final WebLongClickHandler instance = new WebLongClickHandler();

    private WebLongClickHandler() {
    }

    @Override
    public final boolean onLongClick(View v) {
        return false;
    }
}
