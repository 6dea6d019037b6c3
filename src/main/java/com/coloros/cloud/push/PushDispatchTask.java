package com.coloros.cloud.push;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.agent.SyncAgent;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.mcssdk.model.TransmitMessage;

/**
 * Hands a cloud message that CloudPushService does not handle itself to the handler registered
 * for its module ("pay", "ai"), else to the sync agent of the module; module "recall" goes to the
 * recall manager with the original push message.
 */
class PushDispatchTask implements Runnable {
    final CloudPushService service;
    final CloudMessage cloudMessage;
    final TransmitMessage message;

    PushDispatchTask(CloudPushService service, CloudMessage cloudMessage, TransmitMessage message) {
        this.service = service;
        this.cloudMessage = cloudMessage;
        this.message = message;
    }

    @Override
    public void run() {
        String module = cloudMessage.getModule();
        if ("recall".equals(module)) {
            new RecallTask(this).run();
            return;
        }
        if (module == null) {
            LogUtil2.warning(CloudPushService.getTag(), "push without module, dropped");
            return;
        }
        AppComponentImpl component = AppComponentImpl.getInstance();
        PushMessageHandler handler = component.getPushHandlers().get(module);
        if (handler != null) {
            handler.processPushMessage(cloudMessage);
            return;
        }
        SyncAgent agent = component.getAgentManager().getAgent(module);
        if (agent != null) {
            agent.processPushMessage(cloudMessage);
        } else {
            LogUtil2.warning(CloudPushService.getTag(), "no handler for module " + module);
        }
    }
}
