/*
 * Creates the RepeatTimeTaskManager on first get, so CloudApplication.appContext must already be
 * set by then.
 */
package com.coloros.cloud;

import com.coloros.cloud.multiaccount.LazyValue;

final class RepeatTimeTaskProvider extends LazyValue
{
    @Override
    protected Object create()
    {
        return new RepeatTimeTaskManager(CloudApplication.appContext, null);
    }

    RepeatTimeTaskProvider()
    {
    }
}
