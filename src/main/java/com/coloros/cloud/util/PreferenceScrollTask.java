package com.coloros.cloud.util;

import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

// Task to implement scroll to a requested position and highlight animation.
final class PreferenceScrollTask implements Runnable {

    final RecyclerView recyclerView;
    final String preferenceKey;
    final int color;
    final boolean highlight;

    PreferenceScrollTask(RecyclerView recyclerView, String preferenceKey, int color, boolean highlight) {
        this.recyclerView = recyclerView;
        this.preferenceKey = preferenceKey;
        this.color = color;
        this.highlight = highlight;
    }

    public void run() {
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        // Positions come from the adapter, so without PreferencePositionCallback no row can be
        // found and the task only logs.
        if (!(adapter instanceof PreferenceGroup.PreferencePositionCallback)) {
            LogUtil2.warning("SettingsSearchUtils", "not find adapter");
        } else {
            int position = ((PreferenceGroup.PreferencePositionCallback) adapter).getPreferenceAdapterPosition(this.preferenceKey);
            this.recyclerView.setNestedScrollingEnabled(true);
            this.recyclerView.startNestedScroll(2);
            // Positions 0 and 1 are not scrolled to; higher positions scroll smoothly.
            if (position > 1) {
                this.recyclerView.smoothScrollToPosition(position);
            }

            // A negative position skips the highlight. The listener is registered only when
            // highlight is false, and it posts the flash after the next layout.
            if (position >= 0) {
                if (!this.highlight) {
                    this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollLayoutListener(this.recyclerView, position, this.color));
                }
            }

        }
    }
}
