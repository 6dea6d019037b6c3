/*
 * Broadcast receiver that shows the MSG_EXTRA string as a long toast, and only in debug log mode.
 */
package com.coloros.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;

class MessageReceiver extends BroadcastReceiver
{
    final Main main;

    MessageReceiver(Main main)
    {
        this.main = main;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String msgExtra = intent.getStringExtra("MSG_EXTRA");
        // Blank messages are dropped before the debug check; outside debugMode nothing is shown at
        // all.
        if (CloudUtils2.isBlank(msgExtra))
        {
            return;
        }
        if (!LogUtil2.debugMode)
        {
            return;
        }
        // Main, not the context passed to onReceive, is used as the toast's context.
        Toast.makeText(main, msgExtra, Toast.LENGTH_LONG).show();
    }
}
