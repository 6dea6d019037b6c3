/*
 * Handles trace messages on the logger's background looper. A statistics message flushes pending
 * traces and then resends itself after INTERVAL_STATISTICS_TIME (five minutes), so one such
 * message starts a repeating cycle. An action message, sent by requestFlush, flushes once. Type 0
 * and unknown types fall through to the default Handler behaviour.
 */
package com.coloros.cloud.agent.gallery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import text.LogHelper;

/**
 * Trace handler.
 */
class TraceHandler extends Handler {

    final TraceLogger owner;

    TraceHandler(TraceLogger self, Looper looper) {
        super(looper);

        owner = self;
    }

    @Override
    public void handleMessage(Message msg) {
        LogHelper.logIntValue(new StringBuilder("handleMessage message.what = "),
                msg.what, TraceLogger.TAG);
        switch (msg.what) {
            case TraceLogger.MSG_TYPE_REPORT_STATISTICS:
                try {
                    owner.reportUserActions();
                } catch (Exception e) {
                    LogHelper.logException("handleMessage, e = ", e, TraceLogger.TAG);
                }
                // Scheduled outside the try, so a failed report does not break the periodic cycle.
                sendEmptyMessageDelayed(TraceLogger.MSG_TYPE_REPORT_STATISTICS,
                        TraceLogger.INTERVAL_STATISTICS_TIME);
                break;
            case TraceLogger.MSG_TYPE_REPORT_ACTION:
                try {
                    owner.reportUserActions();
                } catch (Exception e) {
                    LogHelper.logException("handleMessage, e = ", e, TraceLogger.TAG);
                }
                break;
            case TraceLogger.MSG_TYPE_REPORT:
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
