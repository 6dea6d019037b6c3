/*
 * Sends the switch-state messages posted to a Handler to the owning SwitchStateHelper's upload and
 * download methods.
 */
package com.coloros.cloud.switchstate;

import android.os.Handler;
import android.os.Message;

class HandlerCallback implements Handler.Callback {
  final SwitchStateHelper owner;

  HandlerCallback(SwitchStateHelper instance) {
    this.owner = instance;
  }

  @Override
  public boolean handleMessage(Message msg) {
    // 1000 reads the local switch state before uploading; 1001 downloads the server state.
    switch (msg.what) {
      case 1000:
        SwitchStateParams param = owner.syncLocalSwitchState();
        owner.uploadSwitchState(param);
        break;
      case 1001:
        owner.downloadSwitchState();
        break;
      default:
        break;
    }
    // Returning false tells the Handler the message was not consumed, so its own handleMessage
    // also runs.
    return false;
  }
}
