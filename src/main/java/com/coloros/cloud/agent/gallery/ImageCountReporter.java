/*
 * Gathers gallery media counts on the trace logger's background thread and records them as one
 * trace entry. run reads image and video counts, a row count from the images URI and a recycle
 * count, all through the owner's context. It then joins them with the permission check result into
 * one info string, logs it, and submits it through the TraceLogger singleton. The entry uses the
 * "UserAssert" type and the given suffix as its description.
 */
package com.coloros.cloud.agent.gallery;

import android.content.ContentResolver;
import android.database.Cursor;

import text.LogHelper;
import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.agent.gallery.db.ImagesUris;
import com.coloros.cloud.agent.gallery.db.MediaDataSyncUtils;
import com.coloros.cloud.agent.gallery.db.RecycleDataSyncUtil;

class ImageCountReporter implements Runnable {

    final TraceLogger owner;
    final String suffix;

    ImageCountReporter(TraceLogger self, String suffix) {
        owner = self;
        this.suffix = suffix;
    }

    @Override
    public void run() {
        final int imageCount = MediaDataSyncUtils.getImageCount(owner.context);
        final int videoCount = MediaDataSyncUtils.getVideoCount(owner.context);
        final ContentResolver cr = owner.context.getContentResolver();
        // Stays -1 when the query returns null, returns no row or throws, so the report shows that
        // the count could not be read.
        int cloudCount = -1;
        // try-with-resources closes the cursor even when reading it fails.
        try (Cursor cursor = cr.query(ImagesUris.imagesUri, new String[]{"count(*)"}, null,
                null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                cloudCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogHelper.logException("getAllCount, e = ", e, "GalleryProviderUtils");
        }
        final int recycledCount = RecycleDataSyncUtil.getAllCount(owner.context);
        final String info = "imageCount: " + imageCount
                + ", videoCount: " + videoCount
                + ", cloudCount: " + cloudCount
                + ", recycleCount: " + recycledCount
                + ", checkPermissionOk: " + CloudUtils.checkPermissionOk();
        LogHelper.logText("submitAssets, info=", info, TraceLogger.TAG);
        TraceLogger instance = TraceLogger.getInstance(owner.context);
        final String traceType = "UserAssert";
        // The info string goes in as the trace's path argument, so it is queued and counted under
        // the key "UserAssert_" plus suffix.
        instance.submitTraceRequest(info, traceType, suffix, false);
    }
}
