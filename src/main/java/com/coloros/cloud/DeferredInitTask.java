/*
 * Runnable that only requests the white domain list; the application argument is ignored.
 */
package com.coloros.cloud;

import com.coloros.cloud.api.WhiteDomainUrlHelper;

class DeferredInitTask implements Runnable {
    DeferredInitTask(CloudApplication application) {
    }

    @Override
    public void run() {
        WhiteDomainUrlHelper.getInstance().requestWhiteDomains();
    }
}
