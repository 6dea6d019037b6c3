/*
 * Loads account and cloud-space information for a settings view on background threads and pushes
 * each result back to the view on the main thread. loadData starts two independent jobs with no
 * ordering between them. One posts a user request and parses a UserInfoResp; the other reads space
 * details and builds a per-module list with chart and circle backgrounds. Both hand their results
 * to small helpers that switch to the main thread and skip the update if no view is attached by
 * then.
 */
package com.nearme.clouddisk.presenter;

import com.coloros.cloud.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.util.Log;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.space.SpaceDetailResponse;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.CloudUtils2;
import com.nearme.clouddisk.contract.SetContract;
import com.nearme.clouddisk.data.ModuleSpaceEntity;
import com.nearme.clouddisk.data.bean.response.UserInfoResp;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.coloros.cloud.widget.chart.CloudSpaceComboView;
import com.nearme.clouddisk.widget.CloudUserPreference;

import okhttp3.Response;

import java.util.ArrayList;

public class SetPresenter extends BasePresenter<SetContract.IView, SetContract.IModel> {
    /**
     * Taken once from CloudDiskManager when the presenter is built; the worker thread uses it for
     * strings, size formatting and resources.
     */
    private final Context mContext = CloudDiskManager.getInstance().getContext();
    private final static String TAG = "SetPresenter";

    public void loadData() {
        loadUserData();
        loadSpaceData();

    }

    private void loadSpaceData() {
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                CommonGalleryResponse spaceDetailInfo = CloudUtils.getSpaceDetailInfo();
                // Stays -1 when no response object comes back. Otherwise it holds the response's
                // error code, even when the call succeeded, and it reaches the view in every
                // outcome.
                int resultCode = -1;
                SpaceDetailResponse.SpaceDetailResult result = null;
                if (spaceDetailInfo != null) {
                    if (spaceDetailInfo.isSuccessful()) {
                        // Data is read only from a successful response; a failed one leaves result
                        // null and leads to the null-list update below.
                        result = (SpaceDetailResponse.SpaceDetailResult) spaceDetailInfo.getData();
                    }
                    resultCode = spaceDetailInfo.getErrCode();
                }

                if (result != null) {
                    ArrayList<ModuleSpaceEntity> moduleSpaceList = new ArrayList<>();
                    if (result.mSpaceItemUsedList != null) {
                        String totalUse = CloudUtils2
                                .formatSizeWithUnit(result.mTotalUsedSpaceMB, 1048576L, mContext);
                        String totalSpace = CloudUtils2
                                .formatSizeWithUnit(result.mTotalSpaceMB, 1048576L, mContext);
                        String spaceInfo = String.format(mContext.getString(R.string.cd_cloud_space_used_format), totalUse,
                                totalSpace);
                        // Flags usage above the quota, for example 5200 MB used of 5120 MB.
                        boolean limitedMemory = result.mTotalUsedSpaceMB > result.mTotalSpaceMB;

                        int[] moduleChartBkg = CloudSpaceComboView.getChartBackground();
                        int[] moduleCircleBkg = CloudSpaceComboView.getCircleBackground();
                        int length = moduleChartBkg.length;
                        // With an empty palette no modules are added, but the summary text and
                        // quota are still sent with an empty list.
                        if (length != 0) {
                            int i = 0;
                            for (SpaceDetailResponse.SpaceModuleDetailEntity moduleItem : result.mSpaceItemUsedList) {
                                // Null entries are skipped without advancing i, so they do not use
                                // up a palette slot.
                                if (moduleItem != null) {
                                    // This wraps the palette index. With length 4, the fifth item
                                    // gets 4 % 4 = 0.
                                    if (i >= length) {
                                        i = i % length;
                                    }
                                    ModuleSpaceEntity moduleSpaceEntity = new ModuleSpaceEntity();
                                    moduleSpaceEntity.mSpaceSize = moduleItem.mModuleSpaceInKb;
                                    moduleSpaceEntity.mModuleName = moduleItem.mModuleName;
                                    int moduleCircleBg = CloudSpaceComboView
                                            .getModuleCircleBkg(moduleItem.mItemNum);
                                    // A module-specific background looked up by mItemNum takes
                                    // precedence; zero or a negative value falls back to the
                                    // palette slot.
                                    if (moduleCircleBg <= 0) {
                                        moduleCircleBg = moduleCircleBkg[i];
                                    }
                                    // 设置圆形背景
                                    moduleSpaceEntity.mCircleImage = moduleCircleBg;
                                    int moduleBg = CloudSpaceComboView.getModuleChartBkg(moduleItem.mItemNum);
                                    Resources resources = mContext.getResources();

                                    if (moduleBg <= 0) {
                                        moduleBg = moduleChartBkg[i];
                                    }
                                    // The bitmap is decoded from the chosen resource id and
                                    // supplies its own nine-patch chunk to build the bar
                                    // background.
                                    Bitmap bitmap = BitmapFactory.decodeResource(resources, moduleBg);
                                    // 设置占用空间进度条背景
                                    moduleSpaceEntity.mNinePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk());
                                    moduleSpaceList.add(moduleSpaceEntity);
                                    i++;
                                }
                            }
                        }
                        updateSpacePreference(spaceInfo, limitedMemory, result.mTotalSpaceMB, moduleSpaceList, resultCode);
                    } else {
                        // No module list in the result: blank text, no overflow, zero total and an
                        // empty list, while the error code still reaches the view.
                        updateSpacePreference("", false, 0, moduleSpaceList, resultCode);
                    }
                } else {
                    // No usable result: the view receives a null list, which sets this case apart
                    // from the empty list above.
                    updateSpacePreference("", false, 0, null, resultCode);
                }
            }
        });

    }

    private void loadUserData() {
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                // The URL comes from DefaultURLFactory for the cloud_disk module; the request
                // posts an empty body with headers from buildHttpRequestHeadersNoEncypt.
                String url = DefaultURLFactory.getInstance()
                        .get(84, 0, "cloud_disk");
                Response response = null;
                try {
                    response = HttpClientHelper.getInstance()
                            .post(HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance()), url, "");
                    // A null, unsuccessful or unparsable response leaves the user view untouched,
                    // and nothing is posted to it.
                    if (response != null && response.isSuccessful()) {
                        UserInfoResp userInfoResp = CloudUtils.parseResponse(response, UserInfoResp.class);
                        if (userInfoResp != null) {
                            UserInfoResp.DataBean data = userInfoResp.getData();
                            refreshUserView(data);
                        }
                    }
                } catch (com.coloros.cloud.error.CloudException e) {
                    // Only CloudException is caught here; it is logged and the view is not
                    // updated.
                    LogUtil2.error(TAG, Log.getStackTraceString(e));
                } finally {
                    // Runs on every exit path, including when the post threw before response was
                    // assigned.
                    CloudUtils.closeQuietly(response);
                }
            }
        });
    }

    private void refreshUserView(final UserInfoResp.DataBean data) {
        // Null data ends here without posting to the main thread.
        if (data == null) {
            return;
        }
        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread because the view may detach between the network call
                // and this post.
                if (getView() != null) {
                    CloudUserPreference.UserInfo userInfo = new CloudUserPreference.UserInfo(data.getPhotoUrl(), data.getUserName(), data.getAccountName());
                    getView().refreshUserInfo(userInfo);
                }
            }
        });
    }

    /**
     * The parameters are final so the main-thread Runnable can capture them; the worker thread
     * never touches the view directly.
     */
    private void updateSpacePreference(final String spaceInfo, final boolean limitedMemory, final long mTotalSpaceMB, final ArrayList<ModuleSpaceEntity> spaceEntityList, final int code) {
        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().refreshCloudMemoryInfo(spaceInfo, limitedMemory, mTotalSpaceMB, spaceEntityList, code);
                }
            }
        });
    }


}
