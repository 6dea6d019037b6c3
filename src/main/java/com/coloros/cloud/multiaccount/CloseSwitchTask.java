/*
 * Background task for a close push message. When the message's param and version identify this
 * device, it calls closeAllSwitches, posts a refresh event on the default EventBus, and confirms
 * the close result with the model.
 */
package com.coloros.cloud.multiaccount;

import com.coloros.cloud.multiuser.cache.MultiAccountModelCache;
import com.coloros.cloud.push.CloudMessage;

class CloseSwitchTask implements Runnable {

        final CloudMessage.Content content;
        final MultiAccountManager manager;

        CloseSwitchTask(MultiAccountManager multiAccountManager, CloudMessage.Content content) {
            this.manager = multiAccountManager;
            this.content = content;
        }

        @Override
        public void run() {
            // Messages for other devices are ignored: no switch changes, event or confirmation.
            if (MultiAccountModelCache.getModel().isCurrentDevice(this.content.getParam(), this.content.getVersion())){
                this.manager.closeAllSwitches();
                org.greenrobot.eventbus.EventBus.getDefault().post("refresh_close_state");
                MultiAccountModelCache.getModel().confirmCloseResult(this.content.getParam(), this.content.getVersion(), 1);
            }
        }

}
