/*
 * Sizes the history list around the app bar. It uses the bar's measured height for an invisible
 * placeholder view and for the list's top padding. With clipToPadding off, rows can be drawn in
 * the padded area, and the list is then smooth-scrolled by the negative height.
 */
package com.coloros.cloud.activity;

import android.view.View;
import android.widget.AbsListView;

class ContactHistoryHeaderRunnable implements Runnable {
    final ContactHistoryActivity activity;

    ContactHistoryHeaderRunnable(ContactHistoryActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // getMeasuredHeight returns 0 until the bar has been measured, so this must run after a
        // layout pass.
        int measuredHeight = this.activity.appBarLayout.getMeasuredHeight();
        this.activity.loadingView = new View(this.activity.getThisActivity());
        this.activity.loadingView.setVisibility(View.INVISIBLE);
        this.activity.loadingView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, measuredHeight));
        this.activity.recyclerView.setPadding(0, measuredHeight, 0, 0);
        this.activity.recyclerView.setClipToPadding(false);
        this.activity.recyclerView.smoothScrollBy(-measuredHeight, 0);
    }
}
