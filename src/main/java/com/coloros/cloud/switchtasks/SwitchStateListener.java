/*
 * Callback run by CloudSdkManager.notifyListeners after switch states change.
 */
package com.coloros.cloud.switchtasks;

public interface SwitchStateListener {
   void onSwitchStateChanged();
}
