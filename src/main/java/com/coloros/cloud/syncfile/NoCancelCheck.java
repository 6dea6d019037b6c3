package com.coloros.cloud.syncfile;

/**
 * isCanceled always returns false, and the SyncTask passed to the constructor is ignored.
 */
class NoCancelCheck implements SyncTask.SyncCallback {
    NoCancelCheck(SyncTask syncTask) {
    }

    @Override // com.coloros.cloud.syncfile.SyncTask.SyncCallback
    public boolean isCanceled() {
        return false;
    }

    /**
     * Called by the uploader after each block; progress reaches listeners through the provider
     * row, so nothing is done here.
     */
    void onBlockUploaded() {
    }
}
