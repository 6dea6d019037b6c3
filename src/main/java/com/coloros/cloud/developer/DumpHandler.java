/*
 * Runs DumpMemTask's init, sample and stop steps on the looper it is given, always passing the
 * task it was built with.
 */
package com.coloros.cloud.developer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The background looper side of DumpMemTask: 1 opens the dump file, 2 writes one sample, 3 stops.
 */
class DumpHandler extends Handler {
    final DumpMemTask task;

    DumpHandler(DumpMemTask task, Looper looper) {
        super(looper);
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message codes other than 1 to 3 are ignored.
        switch (msg.what) {
            case 1:
                DumpMemTask.handleInitialMessage(task);
                break;
            case 2:
                DumpMemTask.handleDumpMessage(task);
                break;
            case 3:
                DumpMemTask.handleStopMessage(task);
                break;
            default:
                break;
        }
    }
}
