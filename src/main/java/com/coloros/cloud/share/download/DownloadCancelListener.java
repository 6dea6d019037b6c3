/*
 * Handles cancellation of a ShareDownloadManager's download dialog by tearing down the owner's
 * shared state in place. It deletes the local files already recorded in destPaths, empties the
 * item list and notifies the owner's listener. It then resets the video, image and result flags so
 * the next download starts from a clean state.
 */
package com.coloros.cloud.share.download;

import android.content.DialogInterface;

import com.coloros.cloud.syncfile.CloudSyncManager;

import java.util.Iterator;
import java.util.Map;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final ShareDownloadManager owner;

    DownloadCancelListener(ShareDownloadManager manager) {
        owner = manager;
    }

    /*
     * 实现OnCancelListener，在对话框被取消的时候，取消下载并清理状态
     *
     * @see
     * android.content.DialogInterface.OnCancelListener#onCancel(android.content
     * .DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
            owner.dialog.cancel();
            // Each entry pairs an absolute path (key) with a second value, and both go to
            // deleteLocalFile; the map is cleared only after every entry has been handed over.
            if(owner.destPaths != null && !owner.destPaths.isEmpty()){
                Iterator it = owner.destPaths.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry<String,String> entry = (Map.Entry<String,String>)it.next();
                    String absolutePath = entry.getKey();
                    CloudSyncManager.getInstance().deleteLocalFile(absolutePath,entry.getValue());
                }
                owner.destPaths.clear();
            }
            if (owner.items != null) {
                owner.items.clear();
            }
            // The listener is called after the files and items are gone, so onCancelled sees the
            // emptied state.
            if (owner.listener != null) {
                owner.listener.onCancelled();
            }
            owner.hasVideo = false;
            owner.hasImage = false;
            owner.resultShown = false;
    }
}
