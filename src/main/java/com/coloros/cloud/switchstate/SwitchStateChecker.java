/*
 * Compares local switch settings against the cloud copy and reports each mismatch.
 * checkSwitchStates checks seven non-gallery switches and then, only when checkGallery is true,
 * five gallery switches. Each difference is logged and sent to
 * CloudUtils.reportSwitchStateException with the switch key and the local value, and it makes the
 * result true. A switch that is null on either side counts as unchanged, so only values present on
 * both sides are compared.
 */
package com.coloros.cloud.switchstate;

import android.content.Context;

import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

/**
 * 切换状态检查类
 */
public class SwitchStateChecker {
    private static final String LOG_TAG = "SwitchStateCheckHelper";

    /**
     * Switch names sent with each report to say which switch differed.
     */
    private static final String SWITCH_TIMING_BACKUP = "cloud_backup";
    private static final String SWITCH_BOOKMARK = "bookmark";
    private static final String SWITCH_NOTE = "note";
    private static final String SWITCH_CALENDAR = "calendar";
    private static final String SWITCH_FIND_PHONE = "find_phone";
    private static final String SWITCH_WIFI = "wifi";
    private static final String SWITCH_CONTACT = "contact";
    private static final String SWITCH_GALLERY = "album";
    private static final String SWITCH_GALLERY_UNSYNC500M = "album_unsync500m";
    private static final String SWITCH_GALLERY_SLIMMING = "album_slimming";
    private static final String SWITCH_GALLERY_GPRS = "album_gprs";
    private static final String SWITCH_GALLERY_SHAREATLAS = "album_shareatlas";

    /**
     * Returns false without reporting when either object is null. No check returns early, so one
     * call can report several switches, and the seven non-gallery checks run first.
     */
    protected static boolean checkSwitchStates(Context context, SwitchStateParams local,
                                               SwitchStateParams cloud, boolean checkGallery) {
        if (local == null || cloud == null) {
            return false;
        }
        boolean isSwitchError = false;
        // Each report sends the local value, not the cloud one, turned into text by concatenation;
        // local 1 against cloud 0 sends "1".
        if (isChanged(local.getTimingBackup(), cloud.getTimingBackup())) {
            LogUtil2.warning(LOG_TAG, "SwitchState Exception：TimingBack switchState == "
                    + local.getTimingBackup());
            CloudUtils.reportSwitchStateException(context, SWITCH_TIMING_BACKUP, ""
                    + local.getTimingBackup());
            isSwitchError = true;
        }

        if (isChanged(local.getContact(), cloud.getContact())) {
            LogUtil2.warning(LOG_TAG, "SwitchState Exception：Contact switchState == "
                    + local.getContact());
            CloudUtils.reportSwitchStateException(context, SWITCH_CONTACT, "" + local.getContact());
            isSwitchError = true;
        }

        if (isChanged(local.getCalendar(), cloud.getCalendar())) {
            LogUtil2.warning(LOG_TAG, "SwitchState Exception: Calendar switchState == "
                    + local.getCalendar());
            CloudUtils.reportSwitchStateException(context, SWITCH_CALENDAR, "" + local.getCalendar());
            isSwitchError = true;
        }

        if (isChanged(local.getNote(), cloud.getNote())) {
            LogUtil2.warning(LOG_TAG, "SwitchState Exception: Note switchState == "
                    + local.getNote());
            CloudUtils.reportSwitchStateException(context, SWITCH_NOTE, "" + local.getNote());
            isSwitchError = true;
        }

        if (isChanged(local.getBookmark(), cloud.getBookmark())) {
            LogUtil2.warning(LOG_TAG, "SwitchState Exception: Bookmark switchState == "
                    + local.getBookmark());
            CloudUtils.reportSwitchStateException(context, SWITCH_BOOKMARK, ""
                    + local.getBookmark());
            isSwitchError = true;
        }

        if (isChanged(local.getFindPhone(), cloud.getFindPhone())) {
            LogUtil2.warning(LOG_TAG, "SwitchState Exception: FindPhone switchState == "
                    + local.getFindPhone());
            CloudUtils.reportSwitchStateException(context, SWITCH_FIND_PHONE, ""
                    + local.getFindPhone());
            isSwitchError = true;
        }

        if (isChanged(local.getWifi(), cloud.getWifi())) {
            LogUtil2.warning(LOG_TAG, "SwitchState Exception: Wifi switchState == "
                    + local.getWifi());
            CloudUtils.reportSwitchStateException(context, SWITCH_WIFI, "" + local.getWifi());
            isSwitchError = true;
        }
        // With checkGallery false, the gallery switches are skipped even if they differ.
        if (!checkGallery) {
            return isSwitchError;
        }
        if (isChanged(local.getGallery(), cloud.getGallery())) {
            LogUtil2.warning(LOG_TAG, "SwitchState Exception: Gallery switchState == "
                    + local.getGallery());
            CloudUtils.reportSwitchStateException(context, SWITCH_GALLERY, "" + local.getGallery());
            isSwitchError = true;
        }
        if (isChanged(local.getGalleryBackupFile(), cloud.getGalleryBackupFile())) {
            // The backup-file flag is reported under the unsync500m key with its meaning flipped:
            // a local 0 is sent as 1, and any other value is sent as 0. For local 0 and cloud 1
            // the report value is "1".
            Integer unsync500m = (local.getGalleryBackupFile() == null) ? null
                    : ((local.getGalleryBackupFile() == 0) ? 1 : 0);
            LogUtil2.warning(LOG_TAG, "SwitchState Exception: GalleryUNSYNC500M switchState == "
                    + unsync500m);
            CloudUtils.reportSwitchStateException(context, SWITCH_GALLERY_UNSYNC500M, ""
                    + unsync500m);
            isSwitchError = true;
        }
        if (isChanged(local.getGallerySlimming(), cloud.getGallerySlimming())) {
            LogUtil2.warning(LOG_TAG, "SwitchState Exception: GallerySlimming switchState == "
                    + local.getGallerySlimming());
            CloudUtils.reportSwitchStateException(context, SWITCH_GALLERY_SLIMMING, ""
                    + local.getGallerySlimming());
            isSwitchError = true;
        }
        if (isChanged(local.getGalleryGprs(), cloud.getGalleryGprs())) {
            LogUtil2.warning(LOG_TAG, "SwitchState Exception: GallerySlimming switchState == "
                    + local.getGalleryGprs());
            CloudUtils.reportSwitchStateException(context, SWITCH_GALLERY_GPRS, ""
                    + local.getGalleryGprs());
            isSwitchError = true;
        }
        if (isChanged(local.getGalleryShareAtlas(), cloud.getGalleryShareAtlas())) {
            LogUtil2.warning(LOG_TAG, "SwitchState Exception: GalleryShareatlas switchState == "
                    + local.getGalleryShareAtlas());
            CloudUtils.reportSwitchStateException(context, SWITCH_GALLERY_SHAREATLAS, ""
                    + local.getGalleryShareAtlas());
            isSwitchError = true;
        }
        // True if at least one compared switch differed.
        return isSwitchError;
    }

    /**
     * Integer.equals compares values, not references, so large boxed values still match. Local 1
     * with cloud null gives false, and local 1 with cloud 0 gives true.
     */
    private static boolean isChanged(Integer local, Integer cloud) {
        return !(local == null || cloud == null) && !local.equals(cloud);
    }
}
