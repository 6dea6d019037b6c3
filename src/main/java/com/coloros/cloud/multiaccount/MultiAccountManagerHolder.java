/*
 * Singleton holder that builds MultiAccountManager on first use with the application context.
 */
package com.coloros.cloud.multiaccount;

import com.coloros.cloud.CloudApplication;

final class MultiAccountManagerHolder extends LazyValue<MultiAccountManager> {
    @Override
    protected MultiAccountManager create() {
        return new MultiAccountManager(CloudApplication.appContext);
    }
}
