/*
 * Specializes the remote sync agent for notes. It picks which package's note sync service to bind
 * and registers for account events. It tags sync extras with a network requirement, passes push
 * messages to a static helper, and hands a data reset to a serial runner on logout. The sync
 * itself is forwarded to the base class once the extras are set.
 */
package com.coloros.cloud.agent.remote;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountListener;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.push.CloudMessage;
import com.coloros.cloud.scheduler.SyncCallback;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class RemoteNoteSyncAgent extends RemoteSyncAgent {
    @Override
    protected Intent createSyncIntent() {
        // An explicit component is set below, so the bind goes to one package instead of matching
        // on the action alone.
        Intent syncService = new Intent("com.coloros.cloud.OPPO_REMOTE_SYNC_MODULE_NOTE");

        SyncConfigManager.getInstance(CloudApplication.appContext);
        // The capability check only chooses which package hosts the service; both targets share
        // the same service class name and action.
        if (SyncConfigManager.isColorOsNoteSoftDeleteSupported(CloudApplication.appContext)) {
            syncService.setComponent(new ComponentName("com.coloros.note",
                    "com.coloros.cloud.sync.note.SyncNoteServive"));
        } else {
            syncService.setComponent(new ComponentName("com.nearme.note",
                    "com.coloros.cloud.sync.note.SyncNoteServive"));
        }
        return syncService;
    }

    @Override
    public void onCreateAgent() {
        LogUtil2.debug("RemoteSyncAgent", "onCreateAgent");
        ((AppComponentImpl) cloudContext).getAccountHelper().addListener((AccountListener) this);
    }

    @Override
    public void onDestroyAgent() {
        LogUtil2.debug("RemoteSyncAgent", "onDestroyAgent");
        ((AppComponentImpl) cloudContext).getAccountHelper().removeListener(this);
    }

    @Override
    public void onPerformSync(Bundle extras, SyncResult syncResult, ConcurrentLinkedQueue<SyncCallback> callbacks) {
        // With null extras the network-type tag is skipped, but the base sync still runs.
        if (extras != null) {
            extras.putInt("key_sync_require_network_type", com.coloros.cloud.util.CloudUtils.getBigFileAutoSyncState(
                    ((AppComponentImpl) cloudContext).getContext(), getModuleName()));
        }
        super.onPerformSync(extras, syncResult, callbacks);
    }

    @Override
    public void processPushMessage(CloudMessage msg) {
        // Push messages go to a static helper and not to the empty base implementation.
        com.android.ex.chips.util.CloudUtils.handlePushMessage(msg);
    }

    @Override
    public String getModuleName() {
        return "note";
    }

    @Override
    public void performSyncFiles() {
    }

    @Override
    public void onAccountLogin(Account account) {

    }

    /**
     * Resets the local note sync data in the background after the account logged out.
     *
     * @param deleteLocalData  whether the synced notes are deleted locally as well
     * @param lastAccount      the account that logged out
     */
    @Override
    public void onAccountLogout(boolean deleteLocalData, Account lastAccount) {
        // deleteLocalData is passed through unchanged; the reset task clears sync state whether it
        // is true or false.
        ThreadUtils.runSerially(new NoteSyncResetTask(this, deleteLocalData));
    }
}
