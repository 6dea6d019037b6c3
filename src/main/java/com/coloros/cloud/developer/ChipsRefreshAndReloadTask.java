package com.coloros.cloud.developer;

import com.android.ex.chips.util.a_2;

/**
 * Runs a_2.h() now and posts DelayedChipsRefreshTask to uiHandler 3000 ms later.
 */
class ChipsRefreshAndReloadTask implements Runnable {
    final DeveloperActivityNew activity;

    ChipsRefreshAndReloadTask(DeveloperActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        a_2.h();
        activity.uiHandler.postDelayed(new DelayedChipsRefreshTask(this), 3000L);
    }
}
