/*
 * Converts an incoming intent of message type 4103 into a TransmitMessage by decoding each string
 * extra. It then starts a service in a fixed package with a report intent carrying the task ID,
 * package and message ID. The message is returned even when reporting fails, because the report
 * step has its own try block.
 */
package com.coloros.mcssdk.handler;

import android.content.Context;
import android.content.Intent;

import com.coloros.mcssdk.model.BaseMessage;
import com.coloros.mcssdk.model.TransmitMessage;
import com.coloros.mcssdk.util.LogUtil;
import com.coloros.mcssdk.util.MessageDecoder;

public final class PushTransmitHandler extends BaseMessageHandler {
    @Override
    public final BaseMessage handleIntent(Context context, int i, Intent intent) {
        // Any other message type yields null without reading the intent.
        if (4103 != i) {
            return null;
        }
        TransmitMessage transmitMessage;
        try {
            transmitMessage = new TransmitMessage();
            // Integer.parseInt throws when the decoded messageID is null or not a number; that, or
            // any other exception in this block, is logged and the result becomes null.
            transmitMessage.setMessageId(Integer.parseInt(MessageDecoder.decode(intent.getStringExtra("messageID"))));
            transmitMessage.setTaskId(MessageDecoder.decode(intent.getStringExtra("taskID")));
            transmitMessage.setAppPackage(MessageDecoder.decode(intent.getStringExtra("appPackage")));
            transmitMessage.setContent(MessageDecoder.decode(intent.getStringExtra("content")));
            MessageDecoder.decode(intent.getStringExtra("description"));
            transmitMessage.setAppId(MessageDecoder.decode(intent.getStringExtra("appID")));
            transmitMessage.setGlobalId(MessageDecoder.decode(intent.getStringExtra("globalID")));
        } catch (Exception e) {
            LogUtil.debug("OnHandleIntent--" + e.getMessage());
            transmitMessage = null;
        }
        try {
            Intent reportIntent = new Intent();
            reportIntent.setAction("com.coloros.mcssdk.action.RECEIVE_SDK_MESSAGE");
            reportIntent.setPackage("com.coloros.mcs");
            reportIntent.putExtra("type", 12291);
            // The "" + prefix turns the task ID into a string. With a null message from the catch
            // above, this line throws, the error is logged and no report is sent.
            reportIntent.putExtra("taskID", "" + transmitMessage.getTaskId());
            reportIntent.putExtra("appPackage", transmitMessage.getAppPackage());
            reportIntent.putExtra("messageID", "" + transmitMessage.getMessageId());
            reportIntent.putExtra("messageType", 4103);
            reportIntent.putExtra("eventID", "push_transmit");
            context.startService(reportIntent);
        } catch (Exception e) {
            LogUtil.error("statisticMessage--Exception" + e.getMessage());
        }
        return transmitMessage;
    }
}
