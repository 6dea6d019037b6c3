/*
 * Holds the gallery slimming steps, in which an original image whose local file still matches its
 * row is replaced on disk by its thumbnail. scheduleStartSlimming counts rows matching buildQuery.
 * If any exist, it takes self-protection and starts either a forced run on a new thread or the
 * JobScheduler job; both then read pages with buildQuery and pass each page to processSlimming.
 * isLowStorage drops the query's age filter, and canForceSlimming gates forced runs on battery.
 * Analytics events are sent per image, per page and per start decision.
 */
package com.coloros.cloud.agent.gallery.slimming;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.StatFs;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.agent.gallery.GalleryFileUtil;
import com.coloros.cloud.agent.gallery.GallerySlimLimitHelper;
import com.coloros.cloud.agent.gallery.RecycleDirManager;
import com.coloros.cloud.agent.gallery.TraceLogger;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.coloros.cloud.agent.gallery.db.MediaDataSyncUtils;
import com.coloros.cloud.util.AppConfig;
import com.coloros.cloud.util.BatteryStatusUtil;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.SelfProtectUtils;

import text.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlimmingUtils {
    /**
     * Starts slimming only when the sync and slimming switches are on and matching images exist;
     * otherwise it only logs.
     */
    public static void scheduleStartSlimming(Context context) {
        boolean needSlimming;
        LogUtil2.info("GallerySlimmingUtils", "schedulerJobStartSlimming.");
        if (!RuntimeEnvironment.isGallerySyncOpen() || !PrefUtils.isGallerySlimming(context)) {
            needSlimming = false;
        } else {
            Context appContext = AppComponentImpl.getInstance().getContext();
            String buildQuery = buildQuery(isLowStorage(appContext));
            // Counts only rows matching the same filter the workers use, so no job or thread is
            // started when none would find work.
            Cursor queryImages = GalleryProviderUtils.queryImages(appContext, null, new String[]{"count(*)"}, buildQuery, null, null);
            int imageCount = 0;
            if (queryImages != null) {
                try {
                    if (queryImages.moveToNext()) {
                        imageCount = queryImages.getInt(0);
                    }
                } catch (Throwable th) {
                    // The cursor is closed on a failure before rethrowing, and otherwise after the
                    // read.
                    queryImages.close();
                    throw th;
                }
            }
            if (queryImages != null) {
                queryImages.close();
            }
            needSlimming = imageCount > 0;
        }
        if (needSlimming) {
            LogUtil2.info("GallerySlimmingUtils", "schedulerJobStartSlimming, start protected gallery slimming.");
            // Protection is taken before either worker starts; ForceSlimmingTask and finishJob
            // remove it.
            SelfProtectUtils.getInstance(context).startProtect("type_gallery_slimming");
            // Forcing is needed once the time since the stored slim time exceeds
            // getForceSlimTimeMillis. For example, with a limit of 7 days and a stored time 8 days
            // back, needForceSlimming is true.
            boolean needForceSlimming = System.currentTimeMillis() - PrefUtils.getGallerySlimTime(context, System.currentTimeMillis()) > GallerySlimLimitHelper.getLimitValues().getForceSlimTimeMillis();
            boolean canForceSlimming = canForceSlimming();
            // A forced run needs both the overdue time and enough battery; otherwise the job is
            // scheduled. A failed schedule returns before any event is reported.
            if (!canForceSlimming || !needForceSlimming) {
                if (!GallerySlimmingJobService.scheduleJob(context)) {
                    return;
                }
            } else {
                LogUtil2.info("GallerySlimmingUtils", "forceStartSlimming.");
                new Thread(new ForceSlimmingTask(context)).start();
            }
            boolean isCharging = BatteryStatusUtil.isCharging();
            LogUtil2.info("GallerySlimmingUtils", "schedulerJobStartSlimming, isCharging=" + isCharging + ", needForceSlimming=" + needForceSlimming + ", canForceSlimming=" + canForceSlimming);
            // Event fields per outcome: a forced run gives environment 2 with result 2 when
            // charging or 1 when not. Overdue with low battery gives environment 2 with result 4
            // or 3, after a separate event with environment 1. Not overdue gives environment 1
            // with no result.
            HashMap hashMap = new HashMap();
            if (canForceSlimming && needForceSlimming) {
                hashMap.put("environment", "2");
                if (isCharging) {
                    hashMap.put("result", "2");
                } else {
                    hashMap.put("result", "1");
                }
            } else {
                if (needForceSlimming) {
                    HashMap environmentParams = new HashMap();
                    environmentParams.put("environment", "1");
                    com.android.ex.chips.util.CloudUtils.reportGalleryEvent(AppComponentImpl.getInstance().getContext(), "2020002", 20008122, environmentParams);
                }
                if (needForceSlimming) {
                    if (isCharging) {
                        hashMap.put("result", "4");
                    } else {
                        hashMap.put("result", "3");
                    }
                    hashMap.put("environment", "2");
                } else {
                    hashMap.put("environment", "1");
                }
            }
            com.android.ex.chips.util.CloudUtils.reportGalleryEvent(AppComponentImpl.getInstance().getContext(), "2020002", 20008122, hashMap);
            return;
        }
        LogUtil2.info("GallerySlimmingUtils", "schedulerJobStartSlimming, not need slimming.");
    }

    /**
     * Builds the WHERE clause shared by the count in scheduleStartSlimming and by both page loops.
     * It keeps original rows with a _global_id, a thumbnail MD5, the EXIF-thumb flag, a download
     * or upload status of 2 and at least getSlimSizeThresholdBytes bytes.
     */
    static String buildQuery(boolean lowStorage) {
        String query = LogHelper.builder("_global_id IS NOT NULL  AND _media_type=1 AND _is_original_file=1 AND _thumb_md5 IS NOT NULL  AND _is_exif_thumb=1 AND (_file_download_status=2 OR _file_upload_status=2) AND _size>=").append(GallerySlimLimitHelper.getLimitValues().getSlimSizeThresholdBytes()).append(" AND ").append("_original_data").append(" NOT LIKE \"%.Gif\" AND ").append("_original_data").append(" NOT LIKE \"%.Bmp\"").toString();
        // Outside low storage, images used or taken within getSlimTimeFrameMillis are left alone. For
        // example, a range of 86400000 ms keeps anything from the last day. Under low storage this
        // limit is dropped.
        if (!lowStorage) {
            long currentTimeMillis = System.currentTimeMillis() - GallerySlimLimitHelper.getLimitValues().getSlimTimeFrameMillis();
            query = (query + " AND _latest_file_usage_time<" + currentTimeMillis) + " AND _data_taken<" + currentTimeMillis;
        }
        if (AppConfig.sOnlyOriginalEnabled) {
            return LogHelper.concat(query, " AND _only_original!=1");
        }
        return query;
    }

    /**
     * Returns true when primary shared storage has less free space, in GiB, than
     * getSuperLowMemThreshold. It returns false when the check is disabled or StatFs throws.
     */
    public static boolean isLowStorage(Context context) {
        boolean lowStorage;
        boolean enabled = AppConfig.lowStorageCheckEnabled;
        boolean z2 = false;
        if (!enabled) {
            return false;
        }
        try {
            StatFs statFs = new StatFs("/storage/emulated/0");
            // Free bytes are available blocks times block size, divided by 1024^3. For example,
            // 524288 blocks of 4096 bytes give 2147483648 bytes, which is 2.0.
            float availableBlocksLong = ((float) statFs.getAvailableBlocksLong()) * ((float) statFs.getBlockSizeLong());
            double d = (double) availableBlocksLong;
            double pow = Math.pow(1024.0d, 3.0d);
            float availableGb = (float) (d / pow);
            if (availableGb < GallerySlimLimitHelper.getLimitValues().getSuperLowMemThreshold()) {
                lowStorage = true;
            } else {
                lowStorage = false;
            }
            LogUtil2.debug("GallerySlimmingUtils", "isLowStorage, available=" + availableGb + ", low=" + lowStorage);
            return lowStorage;
        } catch (Exception e) {
            e.printStackTrace();
            return z2;
        }
    }

    /**
     * Slims one page and returns how many images were replaced. forced marks forced runs for reporting;
     * lowStorage is the low-storage state. Replaced rows are set to _is_original_file=0, which takes them
     * out of buildQuery.
     */
    static int processSlimming(Context context, List<ImageFile> list, boolean forced, boolean lowStorage) {
        HashMap hashMap;
        List list2;
        String str;
        if (list == null || list.isEmpty()) {
            LogUtil2.error("GallerySlimmingUtils", "processSlimming, nothing to do.");
            return 0;
        }
        // One map is reused for every image's event. environment is set once here, and the keys
        // that only some paths set are cleared at the start of each image.
        HashMap hashMap2 = new HashMap();
        if (forced) {
            hashMap2.put("environment", "2");
        } else {
            hashMap2.put("environment", "1");
        }
        // Stores the start of this page as the last slim time, whether or not any image is
        // replaced.
        PrefUtils.setGalleryLastSlimTime(context, System.currentTimeMillis());
        long currentTimeMillis = System.currentTimeMillis();
        List slimmedKeys = new ArrayList();
        Map sizeValues = new HashMap();
        // Failure reasons reported per image: 0 local file does not match the row, 1 no local
        // file, 2 copy failed, 3 rename failed, 4 no thumbnail, 5 I/O error.
        for (ImageFile imageFile : list) {
            long currentTimeMillis2 = System.currentTimeMillis();
            // Images without a global id are passed over with no event.
            if (imageFile.hasGlobalId()) {
                String findLocalFile = imageFile.findLocalFile(true);
                int width = imageFile.mWidth;
                int height = imageFile.mHeight;
                int max = Math.max(width, height);
                int min = Math.min(width, height);
                float f = (float) max;
                float f2 = (float) min;
                // Type 1 means the aspect ratio is under the threshold or a side is at or below
                // its minimum. Type 4 means the long side is above getBigImageThreshold; anything else
                // is type 2. For example, 4000x3000 has a ratio of 1.33.
                boolean z3 = f / f2 < GallerySlimLimitHelper.getLimitValues().getAspectRatio() || max <= GallerySlimLimitHelper.getLimitValues().getLongSideThreshold() || min <= GallerySlimLimitHelper.getLimitValues().getShortSideThreshold();
                if (z3) {
                    hashMap = hashMap2;
                    hashMap.put("image_type", "1");
                } else if (max > GallerySlimLimitHelper.getLimitValues().getBigImageThreshold()) {
                    hashMap = hashMap2;
                    hashMap.put("image_type", "4");
                } else {
                    hashMap = hashMap2;
                    hashMap.put("image_type", "2");
                }
                // Cleared so that values from the previous image's event do not carry into this
                // one.
                hashMap.remove("failed_reason");
                hashMap.remove("low_storage");
                hashMap.remove("time");
                if (!TextUtils.isEmpty(findLocalFile)) {
                    File file = new File(findLocalFile);
                    if (file.exists()) {
                        long currentTimeMillis3 = System.currentTimeMillis();
                        list2 = slimmedKeys;
                        LogUtil2.verbose("GallerySlimmingUtils", "processSlimming, time11 = " + (currentTimeMillis3 - currentTimeMillis2));
                        // Matching modification seconds and byte length, or a matching MD5, accepts
                        // the local file. MD5 reads the whole file and is computed only when the
                        // first two do not both match.
                        if ((file.lastModified() / 1000 == imageFile.mDateModify && file.length() == imageFile.mSize) || imageFile.sameMD5(CloudUtils.md5OfFile(file))) {
                            long currentTimeMillis4 = System.currentTimeMillis();
                            // A missing thumbnail is generated first. If it is still missing
                            // afterwards, the image fails with reason 4.
                            if (!imageFile.hasThumb(context)) {
                                GalleryProviderUtils.processImageThumb(context, imageFile);
                            }
                            long currentTimeMillis5 = System.currentTimeMillis();
                            LogUtil2.verbose("GallerySlimmingUtils", "processSlimming, time22 = " + (currentTimeMillis5 - currentTimeMillis3));
                            boolean slimmed = true;
                            if (imageFile.hasThumb(context)) {
                                File thumbFile = new File(imageFile.getThumbPath(context));
                                str = "0";
                                // A thumbnail within 10240 bytes of the original's size is taken
                                // to be the original itself, so the image is skipped with no event
                                // and is not counted. For example, sizes 2000000 and 1995000
                                // differ by 5000 and are skipped.
                                if (Math.abs(thumbFile.length() - imageFile.mSize) < 10240) {
                                    LogUtil2.debug("GallerySlimmingUtils", "processSlimming, original file, continue.");
                                    continue;
                                } else {
                                    // The thumbnail is copied next to the original as a .temp
                                    // file, so the original stays untouched until the rename step.
                                    File tempFile = new File(findLocalFile + ".temp");
                                    try {
                                        long currentTimeMillis6 = System.currentTimeMillis();
                                        File copyFile = RecycleDirManager.copyFile(thumbFile, tempFile, false);
                                        LogUtil2.verbose("GallerySlimmingUtils", "processSlimming, copy = " + (System.currentTimeMillis() - currentTimeMillis6));
                                        if (copyFile != null && copyFile.exists()) {
                                            long currentTimeMillis7 = System.currentTimeMillis();
                                            GalleryFileUtil.setLongConfig(copyFile.getAbsolutePath(), imageFile.mDateModify);
                                            LogUtil2.verbose("GallerySlimmingUtils", "processSlimming, modify = " + (System.currentTimeMillis() - currentTimeMillis7));
                                            // Length is read before the rename so it can be stored
                                            // as the new _size for this path.
                                            long length = copyFile.length();
                                            // The original is moved aside before the rename and
                                            // deleted after it. Only when both succeed is the key
                                            // counted and the new size recorded.
                                            File backupFile = new File(findLocalFile + ".bak");
                                            if (file.renameTo(backupFile) && copyFile.renameTo(new File(findLocalFile))) {
                                                backupFile.delete();
                                                TraceLogger.getInstance(context).submitFileDelete(file.getAbsolutePath(), "Slimming_delete_localFile");
                                                list2.add(imageFile.mKey);
                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("_size", Long.valueOf(length));
                                                sizeValues.put(findLocalFile, contentValues);
                                            } else {
                                                // If moving the original aside worked but renaming
                                                // the copy did not, the original is put back from
                                                // the backup before the copy is deleted.
                                                if (!file.exists() && backupFile.exists()) {
                                                    backupFile.renameTo(file);
                                                }
                                                TraceLogger.getInstance(context).submitFileDelete(copyFile.getAbsolutePath(), "Slimming_delete_copyfile");
                                                copyFile.delete();
                                                LogUtil2.warning("GallerySlimmingUtils", "processSlimming, localFile delete failed or temp file rename failed.");
                                                hashMap.put("failed_reason", "3");
                                                slimmed = false;
                                            }
                                        } else {
                                            LogUtil2.warning("GallerySlimmingUtils", "processSlimming, copy file failed. path=" + imageFile.mKey);
                                            hashMap.put("failed_reason", "2");
                                            slimmed = false;
                                        }
                                    } catch (IOException e) {
                                        LogUtil2.errorWithThrowable("GallerySlimmingUtils", "processSlimming, e=", e);
                                        hashMap.put("failed_reason", "5");
                                        slimmed = false;
                                    }
                                }
                            } else {
                                LogUtil2.warning("GallerySlimmingUtils", "processSlimming, thumb not exist.");
                                hashMap.put("failed_reason", "4");
                                str = "0";
                                slimmed = false;
                            }
                            long currentTimeMillis8 = System.currentTimeMillis();
                            LogUtil2.verbose("GallerySlimmingUtils", "processSlimming, time33 = " + (currentTimeMillis8 - currentTimeMillis5));
                            // low_storage is 1 only under low storage, for an image used or taken
                            // within getSlimTimeFrameMillis, which the query would have excluded
                            // without low storage. Otherwise it takes str, which is still 0 here.
                            long recentLimit = System.currentTimeMillis() - GallerySlimLimitHelper.getLimitValues().getSlimTimeFrameMillis();
                            if (!lowStorage || (imageFile.mLatestFileUsageTime < recentLimit && imageFile.mDateTaken < recentLimit)) {
                                hashMap.put("low_storage", str);
                            } else {
                                hashMap.put("low_storage", "1");
                            }
                            // str turns to 1 only after low_storage is written, so a success sets
                            // result without changing that field.
                            if (slimmed) {
                                str = "1";
                            }
                            hashMap.put("result", str);
                            // time counts from after the local-file match through thumbnail
                            // handling and replacement.
                            hashMap.put("time", String.valueOf(System.currentTimeMillis() - currentTimeMillis4));
                            reportSlimming(hashMap);
                            LogUtil2.verbose("GallerySlimmingUtils", "processSlimming, time total = " + (System.currentTimeMillis() - currentTimeMillis2));
                            hashMap2 = hashMap;
                            slimmedKeys = list2;
                            continue;
                        } else {
                            LogUtil2.debug("GallerySlimmingUtils", "processSlimming, localFile.modify=" + (file.lastModified() / 1000) + ", lengh=" + file.length() + ", filePath=" + findLocalFile);
                            hashMap.put("result", "0");
                            hashMap.put("failed_reason", "0");
                            reportSlimming(hashMap);
                            continue;
                        }
                    }
                }
                list2 = slimmedKeys;
                LogUtil2.debug("GallerySlimmingUtils", "processSlimming, file not exist! image=" + imageFile.mOriginalData);
                hashMap.put("result", "0");
                hashMap.put("failed_reason", "1");
                reportSlimming(hashMap);
            } else {
                hashMap = hashMap2;
                list2 = slimmedKeys;
            }
            hashMap2 = hashMap;
            slimmedKeys = list2;
        }
        // Sizes are written first, keyed by file path. Then every replaced key gets
        // _is_original_file=0 in one update, which takes those rows out of the next page read.
        MediaDataSyncUtils.updateImageBatch(context, sizeValues);
        ContentValues originalFlagValues = new ContentValues();
        originalFlagValues.put("_is_original_file", 0);
        GalleryProviderUtils.updateImagesColumn(context, null, originalFlagValues, "_key", slimmedKeys);
        LogUtil2.debug("GallerySlimmingUtils", "processSlimming, slim count=" + slimmedKeys.size() + ", slim cost time=" + (System.currentTimeMillis() - currentTimeMillis));
        int size = slimmedKeys.size();
        long currentTimeMillis10 = System.currentTimeMillis() - currentTimeMillis;
        HashMap summaryParams = new HashMap();
        summaryParams.put("count", String.valueOf(size));
        summaryParams.put("time", String.valueOf(currentTimeMillis10));
        // The page summary event carries the replaced count and the elapsed time of the whole
        // page.
        com.android.ex.chips.util.CloudUtils.reportGalleryEvent(AppComponentImpl.getInstance().getContext(), "2020002", 20008123, summaryParams);
        return slimmedKeys.size();
    }

    /**
     * Battery gate for forced runs: a level of at least getBatteryBig, or charging with at least
     * getBatterySmall. With limits of 50 and 20, a level of 30 is refused unplugged but allowed
     * while charging.
     */
    static boolean canForceSlimming() {
        if (BatteryStatusUtil.getBatteryLevel() >= GallerySlimLimitHelper.getLimitValues().getBatteryBig() || (BatteryStatusUtil.isCharging() && BatteryStatusUtil.getBatteryLevel() >= GallerySlimLimitHelper.getLimitValues().getBatterySmall())) {
            return true;
        }
        return false;
    }

    /**
     * Sends the per-image event with the shared map's current fields.
     */
    private static void reportSlimming(Map<String, String> map) {
        com.android.ex.chips.util.CloudUtils.reportGalleryEvent(AppComponentImpl.getInstance().getContext(), "2020002", 20008124, map);
    }
}
