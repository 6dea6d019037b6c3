/*
 * Supplies wall-clock milliseconds as a TimeSource; the Context argument is not kept.
 */
package com.oppo.ocloud.clouddisk;

import android.content.Context;

class SystemTimeSource implements TimeSource {
    public SystemTimeSource(Context context) {
    }

    @Override
    public long currentTime() {
        return System.currentTimeMillis();
    }
}
