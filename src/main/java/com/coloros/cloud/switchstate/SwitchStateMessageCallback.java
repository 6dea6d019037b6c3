/*
 * Handles the delayed gallery message on the helper's thread. It reads the five gallery values
 * from the gallery provider and compares them with the stored row. If they differ, it sends only
 * the gallery values on as a manual change. If any non-gallery switch also differs from the stored
 * row, it first queues a full local sync. Nothing is done while the account is logged out, or when
 * every gallery switch is closed and no row with a nonzero version exists.
 */
package com.coloros.cloud.switchstate;

import android.os.Handler;
import android.os.Message;

import text.LogHelper;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.switchstate.db.SwitchStateDatabaseManager;
import com.coloros.cloud.util.LogUtil2;

import java.util.HashMap;

class SwitchStateMessageCallback implements Handler.Callback {
    final SwitchStateManager manager;

    SwitchStateMessageCallback(SwitchStateManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Other message codes are ignored. False is returned in every case, which lets the
        // Handler's own handleMessage run as well.
        if (msg.what == SwitchStateManager.MSG_CHANGE_UPLOAD) {
            // forceSync is cleared as soon as the debounced check starts, closing the window
            // opened by onGalleryChanged.
            manager.syncHelper.setForceSync(false);
            //相册主开关
            String[] galleryKeys = {"key_auto_sync_album",
                    "key_gallery_backup_file", "key_gallery_slimming",
                    "key_gprs_sync_state", "key_gallery_share_album"};
            HashMap<String, Long> keyValues = GalleryProviderUtils.getGlobalStatusMap(manager.context, galleryKeys);
            final Long gallerySwitchStatus = keyValues.get("key_auto_sync_album");
            final Long galleryOriginal = keyValues.get("key_gallery_backup_file");
            final Long galleryOptimize = keyValues.get("key_gallery_slimming");
            final Long galleryNet = keyValues.get("key_gprs_sync_state");
            final Long galleryShare = keyValues.get("key_gallery_share_album");

            final int gallery = gallerySwitchStatus == null ? 0 : gallerySwitchStatus.intValue();
            // This uses the same inversion as buildLocalSwitchState: a stored 0 gives 1, and a
            // missing or other value gives 0.
            final int galleryBackupFile = galleryOriginal == null || galleryOriginal != 0 ? 0 : 1;
            final int gallerySlimming = galleryOptimize == null ? 0 : galleryOptimize.intValue();
            final int galleryGprs = galleryNet == null ? 0 : galleryNet.intValue();
            final int galleryShareAtlas = galleryShare == null ? 0 : galleryShare.intValue();
            if (AccountUtils.isLogin(manager.context)) {
                SwitchStateDatabaseManager paramsDb = SwitchStateDatabaseManager.getInstance(AppComponentImpl.getInstance().getContext());
                SwitchStateParams dbParams = paramsDb.queryState();
                LogHelper.logWithObject("onGallerySwitchStateChange: dbParams = ", dbParams, "SwitchStateExceptionHandingManager");
                // When every gallery switch is closed and nothing was ever stored or uploaded (no
                // row, or a version that is null or 0), there is nothing to report and the change
                // is dropped.
                if (manager.isGalleryAllClosed(gallery, galleryBackupFile, gallerySlimming, galleryGprs, galleryShareAtlas)
                        && (dbParams == null || dbParams.getVersion() == null || dbParams.getVersion() == 0)) {
                    LogUtil2.warning("SwitchStateExceptionHandingManager", "gallerySwitch isAllClose, no processing");
                } else {
                    boolean isChangeGallerySwitch = false;
                    if (dbParams == null) {
                        // With no row, this branch is reached only when some gallery switch is
                        // open, so the result here is always true.
                        isChangeGallerySwitch = !manager.isGalleryAllClosed(gallery, galleryBackupFile, gallerySlimming, galleryGprs, galleryShareAtlas);
                    } else {
                        // Null stored values are read as the closed defaults: 0 for most fields,
                        // but 1 for galleryBackupFile, matching the closed value in
                        // isGalleryAllClosed. Example: a stored gallery of null and a current
                        // gallery of 0 count as equal.
                        isChangeGallerySwitch = !(
                                (dbParams.getGallery() == null ? 0 : dbParams.getGallery()) == gallery &&
                                        (dbParams.getGalleryBackupFile() == null ? 1 : dbParams.getGalleryBackupFile()) == galleryBackupFile &&
                                        (dbParams.getGallerySlimming() == null ? 0 : dbParams.getGallerySlimming()) == gallerySlimming &&
                                        (dbParams.getGalleryGprs() == null ? 0 : dbParams.getGalleryGprs()) == galleryGprs &&
                                        (dbParams.getGalleryShareAtlas() == null ? 0 : dbParams.getGalleryShareAtlas()) == galleryShareAtlas);
                    }
                    LogUtil2.warning("SwitchStateExceptionHandingManager", "gallerySwitch isChange = " + isChangeGallerySwitch);
                    if (isChangeGallerySwitch) {
                        SwitchStateParams localParams = manager.syncHelper.buildLocalSwitchState();
                        //判断缓存和现在是否一致
                        boolean isChangeTimingBackup = manager.isValueChanged(localParams.getTimingBackup(), dbParams == null ? null : dbParams.getTimingBackup());
                        boolean isChangeContact = manager.isValueChanged(localParams.getContact(), dbParams == null ? null : dbParams.getContact());
                        boolean isChangeCalendar = manager.isValueChanged(localParams.getCalendar(), (dbParams == null ? null : dbParams.getCalendar()));
                        boolean isChangeBookmark = manager.isValueChanged(localParams.getBookmark(), dbParams == null ? null : dbParams.getBookmark());
                        boolean isChangeFindPhone = manager.isValueChanged(localParams.getFindPhone(), dbParams == null ? null : dbParams.getFindPhone());
                        boolean isChangeNote = manager.isValueChanged(localParams.getNote(), dbParams == null ? null : dbParams.getNote());
                        boolean isChangeWifi = manager.isValueChanged(localParams.getWifi(), dbParams == null ? null : dbParams.getWifi());
                        boolean hasException =
                                isChangeTimingBackup || isChangeContact || isChangeCalendar || isChangeBookmark || isChangeFindPhone || isChangeNote || isChangeWifi;
                        LogUtil2.debug("SwitchStateExceptionHandingManager", LogHelper.startLog("onGallerySwitchStateChange: localParams = ")
                                .append(localParams.toString()).toString());
                        LogUtil2.debug("SwitchStateExceptionHandingManager", "onGallerySwitchStateChange: exception = " + hasException);

                        //同步本地, 保存到缓存
                        if (hasException) {
                            // runLocalSync works in the background and rereads every switch,
                            // rewriting the row with a new version when the checker finds a
                            // difference.
                            manager.syncHelper.runLocalSync();
                        }

                        // Only the gallery fields are set; the others stay null in the object
                        // passed to modifySwitchState.
                        SwitchStateParams params = new SwitchStateParams();
                        params.setGallery(gallery);
                        params.setGalleryBackupFile(galleryBackupFile);
                        params.setGallerySlimming(gallerySlimming);
                        params.setGalleryGprs(galleryGprs);
                        params.setGalleryShareAtlas(galleryShareAtlas);
                        manager.syncHelper.modifySwitchState(params);
                    }
                }
            }
        }
        return false;
    }
}
