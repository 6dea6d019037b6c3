package com.coloros.cloud.developer;

import com.android.ex.chips.util.a_2;

/**
 * Runs a_2.k(). ChipsRefreshAndClearTask posts it 3 seconds after running a_2.h().
 */
class DelayedChipsClearTask implements Runnable {

    DelayedChipsClearTask(ChipsRefreshAndClearTask caller) {
    }

    @Override
    public void run() {
        a_2.k();
    }
}
