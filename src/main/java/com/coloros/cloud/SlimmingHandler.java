/*
 * Handler that schedules gallery slimming when it receives message what 1, using Main's
 * application; any other message is ignored.
 */
package com.coloros.cloud;

import android.os.Handler;
import android.os.Message;

class SlimmingHandler extends Handler
{
    final Main main;

    SlimmingHandler(Main main)
    {
        this.main = main;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what)
        {
        // The application, not Main itself, is passed as the context for scheduling.
        case 1:
            com.coloros.cloud.agent.gallery.slimming.SlimmingUtils.scheduleStartSlimming(main.getApplication());
            break;

        default:
            return;
        }
    }
}
