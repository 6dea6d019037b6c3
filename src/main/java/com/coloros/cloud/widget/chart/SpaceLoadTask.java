/*
 * Background job started by the reload choice. It asks to leave the family space group. On success
 * it clears the view's family package, fetches space details and builds one ModuleEntity per
 * module, with its icon and a decoded nine-patch. Results reach the RefreshListener through
 * SpaceResultNotifier on the main thread. HideLoadingTask is posted at the end on every path, so
 * the loading dialog is dismissed whether the retreat or the fetch succeeds or fails.
 */
package com.coloros.cloud.widget.chart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.activity.BaseSupportPreferenceActivity;
import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.protocol.space.SpaceDetailResponse;
import com.coloros.cloud.util.CloudUtils2;

import java.util.ArrayList;

class SpaceLoadTask
        implements Runnable {

    final BaseSupportPreferenceActivity activity;
    final CloudSpaceComboView view;

    SpaceLoadTask(CloudSpaceComboView view,
                  BaseSupportPreferenceActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean retreated = CloudUtils.retreatSpaceFamilyGroup();
        if (retreated) {
            // With the package cleared, the next button press goes to the pay page instead of the
            // dialog.
            view.setmFamilySharePackage(null);
            CommonGalleryResponse response = CloudUtils.getSpaceDetailInfo();
            // Stays -1 when the response is null or successful. It holds the server error code
            // only on failure.
            int result = -1;
            SpaceDetailResponse.SpaceDetailResult spaceDetail = null;
            if (response != null) {
                if (response.isSuccessful()) {
                    spaceDetail =
                            (SpaceDetailResponse.SpaceDetailResult) response.getData();
                } else {
                    result = response.getErrCode();
                }
            }
            // Nothing reaches the listener when the retreat fails, the fetch fails or the module
            // list is null. Only the loading dialog is hidden.
            if (spaceDetail != null) {
                ArrayList<ModuleEntity> moduleEntities = new ArrayList<>();
                if (spaceDetail.mSpaceItemUsedList != null) {
                    String usedSpace =
                            CloudUtils2.formatSizeWithUnit(spaceDetail.mTotalUsedSpaceMB, 1048576L,
                                    CloudApplication.appContext);

                    String totalSpace =
                            CloudUtils2.formatSizeWithUnit(spaceDetail.mTotalSpaceMB, 1048576L,
                                    CloudApplication.appContext);

                    String infoText =
                            view.mContext.getString(R.string.cs_space_separate_format);
                    String space = String.format(infoText, usedSpace, totalSpace);
                    // Used must strictly exceed total, so equal values count as sufficient.
                    boolean insufficient = spaceDetail.mTotalUsedSpaceMB > spaceDetail.mTotalSpaceMB;
                    int colorIndex = 0;
                    int[] bkgIds = ModuleIcons.getIconIds();
                    int[] bkgAltIds = ModuleIcons.getAltIconIds();
                    int bkgCount = bkgIds.length;
                    // colorIndex advances only for non-null entries and wraps with modulo. With 6
                    // palette entries, the seventh module gets index 0.
                    if (bkgCount != 0) {
                        for (SpaceDetailResponse.SpaceModuleDetailEntity entity : spaceDetail.mSpaceItemUsedList) {
                            if (entity != null) {
                                if (colorIndex >= bkgCount) {
                                    colorIndex %= bkgCount;
                                }
                                ModuleEntity moduleEntity = new ModuleEntity();
                                moduleEntity.size = entity.mModuleSpaceInKb;
                                moduleEntity.name = entity.mModuleName;
                                // Modules without a dedicated drawable take one from the palette
                                int iconId =
                                        ModuleIcons.getAltIconId(entity.mItemNum);
                                // A result of 0 means the item number has no mapping, so the
                                // palette entry at colorIndex is used.
                                if (iconId > 0) {
                                    moduleEntity.iconRes = iconId;
                                } else {
                                    moduleEntity.iconRes = bkgAltIds[colorIndex];
                                }
                                iconId = ModuleIcons.getIconId(entity.mItemNum);
                                // The bitmap is decoded here on the background thread, one per
                                // module.
                                Bitmap bmp = BitmapFactory.decodeResource(view.getResources(),
                                        iconId > 0 ? iconId : bkgIds[colorIndex]);
                                moduleEntity.patch =
                                        new NinePatch(bmp, bmp.getNinePatchChunk());
                                moduleEntities.add(moduleEntity);
                                colorIndex++;
                            }
                        }
                    }
                    // result is -1 here, since spaceDetail is set only on success.
                    ThreadUtils.runOnMainThread(new SpaceResultNotifier(view,
                            spaceDetail, space, insufficient, moduleEntities, result));
                }
            }
        }
        ThreadUtils.runOnMainThread(new HideLoadingTask(this, retreated));
    }
}
