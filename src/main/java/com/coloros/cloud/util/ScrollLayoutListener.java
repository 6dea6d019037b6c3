/*
 * One-shot layout listener. On the next global layout of the list it posts HighlightAnimationTask
 * after 1000 ms, then unregisters itself so later layouts do not post more flashes.
 */
package com.coloros.cloud.util;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RecyclerView recyclerView;
    final int position;
    final int color;

    ScrollLayoutListener(RecyclerView recyclerView, int position, int color) {
        this.recyclerView = recyclerView;
        this.position = position;
        this.color = color;
    }

    public void onGlobalLayout() {
        this.recyclerView.postDelayed(new HighlightAnimationTask(this), 1000L);
        this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
