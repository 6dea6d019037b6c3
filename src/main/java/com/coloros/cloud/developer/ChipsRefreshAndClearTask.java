package com.coloros.cloud.developer;

import com.android.ex.chips.util.a_2;

/**
 * Runs a_2.h() now and posts DelayedChipsClearTask to uiHandler 3000 ms later.
 */
class ChipsRefreshAndClearTask implements Runnable {
    final DeveloperActivityNew activity;

    ChipsRefreshAndClearTask(DeveloperActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        a_2.h();
        activity.uiHandler.postDelayed(new DelayedChipsClearTask(this), 3000L);
    }
}
