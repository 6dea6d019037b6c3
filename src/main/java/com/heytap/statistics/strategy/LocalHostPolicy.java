package com.heytap.statistics.strategy;

import android.content.Context;

/**
 * Host policy of any other device: B.
 */
class LocalHostPolicy extends HostPolicy {
    LocalHostPolicy(Context context) {
        policyB = true;
    }
}
