/*
 * Builds the cloud storage chart by fetching space details and turning the used and total
 * megabytes into a formatted summary. Each module gets one chart entry with a size, name, icon and
 * nine-patch bubble. Icons come from a per-module lookup and fall back to default sets taken in
 * turn. A fetched result, including a failed one, goes to showStorageChart unless the activity is
 * gone by then.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.R;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.protocol.space.SpaceDetailResponse;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.widget.chart.ModuleEntity;
import com.coloros.cloud.widget.chart.ModuleIcons;

import java.util.ArrayList;

/**
 * Background job that loads space usage and hands it to the activity's storage chart. When refresh
 * is false or the CloudUtils.hasConnectedNetwork check fails, it only posts a StorageSizeRunnable to the main thread.
 */
class SpaceDetailRefreshTask implements Runnable {
    final boolean refresh;
    final CloudSettingsActivity activity;

    SpaceDetailRefreshTask(CloudSettingsActivity activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        if (CloudUtils.hasConnectedNetwork(CloudApplication.appContext) && refresh) {
            CommonGalleryResponse response = CloudUtils.getSpaceDetailInfo();
            // The fetch can outlast the activity, so the check follows the network call and a gone
            // activity receives nothing.
            if (activity.getHostContext() == null || activity.isDestroyed()) {
                return;
            }
            SpaceDetailResponse.SpaceDetailResult data = null;
            // errCode stays -1 only for a null response; failed and successful responses both pass
            // their own code on.
            int errCode = -1;
            if (response != null) {
                if (response.isSuccessful()) {
                    data = (SpaceDetailResponse.SpaceDetailResult) response.getData();
                }
                errCode = response.getErrCode();
            }
            if (data == null) {
                // Without data the chart gets an empty summary, a zero total, null modules and
                // true as the last flag, unlike the false used once data exists.
                activity.showStorageChart("", false, 0L, null, errCode, true);
                return;
            }
            activity.handleSpaceDetail(data);
            ArrayList<ModuleEntity> moduleEntityList = new ArrayList<>();
            if (data.mSpaceItemUsedList != null) {
                // Megabyte counts are formatted with the factor 1048576, which is 1024 × 1024.
                String usedSpaceDesc = CloudUtils2.formatSizeWithUnit(data.mTotalUsedSpaceMB, 1048576L, CloudApplication.appContext);
                String totalSpaceDesc = CloudUtils2.formatSizeWithUnit(data.mTotalSpaceMB, 1048576L, CloudApplication.appContext);
                String spaceFormat = activity.getString(R.string.cloud_space_used_format);
                String spaceInfo = String.format(spaceFormat, new Object[]{usedSpaceDesc, totalSpaceDesc});
                // The space is flagged insufficient only when used is strictly above total; for
                // example 5120 used of 5120 is not flagged.
                boolean insufficient = data.mTotalUsedSpaceMB > data.mTotalSpaceMB;
                // iconIdsAltSet holds getIconIds and feeds the bubble fallbacks, while iconIds
                // holds getAltIconIds and feeds the icon fallbacks; both use the same slot index.
                int[] iconIdsAltSet = ModuleIcons.getIconIds();
                int[] iconIds = ModuleIcons.getAltIconIds();
                int iconIndex = 0;
                int n = iconIdsAltSet.length;
                // If getIconIds returns an empty array, no entries are built, but the chart still
                // gets the summary with an empty module list.
                if (n != 0) {
                    for (SpaceDetailResponse.SpaceModuleDetailEntity entity : data.mSpaceItemUsedList) {
                        // Null entries are skipped and do not advance the default icon slot.
                        if (entity != null) {
                            // wrap around the default icon sets
                            if (iconIndex >= n) {
                                // For example, with 4 default icons the fifth and sixth modules
                                // use slots 0 and 1.
                                iconIndex %= n;
                            }
                            ModuleEntity moduleEntity = new ModuleEntity();
                            moduleEntity.size = entity.mModuleSpaceInKb;
                            moduleEntity.name = entity.mModuleName;
                            // A positive id from the per-module lookup on mItemNum wins; zero or
                            // below means none, so the current default slot is used.
                            int iconRes = ModuleIcons.getAltIconId(entity.mItemNum);
                            if (iconRes <= 0) {
                                iconRes = iconIds[iconIndex];
                            }
                            moduleEntity.iconRes = iconRes;
                            int bubbleIconRes = ModuleIcons.getIconId(entity.mItemNum);
                            Resources res = activity.getResources();
                            if (bubbleIconRes <= 0) {
                                bubbleIconRes = iconIdsAltSet[iconIndex];
                            }
                            Bitmap bmp = BitmapFactory.decodeResource(res, bubbleIconRes);
                            // The nine-patch chunk comes from the decoded bitmap itself, so each
                            // bubble resource is expected to be a nine-patch image.
                            moduleEntity.patch = new NinePatch(bmp, bmp.getNinePatchChunk());
                            moduleEntityList.add(moduleEntity);
                            iconIndex++;
                        }
                    }
                }
                activity.showStorageChart(spaceInfo, insufficient, data.mTotalSpaceMB, moduleEntityList, errCode, false);
            } else {
                // When the data has no module list, the chart gets an empty summary and zero total
                // but, unlike the no-data path, an empty list and false.
                activity.showStorageChart("", false, 0L, moduleEntityList, errCode, false);
            }
            return;
        }
        ThreadUtils.runOnMainThread(new StorageSizeRunnable(this));
    }
}
