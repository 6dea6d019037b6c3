/*
 * Extends the generic agent's recovery step for apps. When the server bundle names a metadata file
 * whose MD5 check passes, the JSON objects in it are read, the app_list array of the first one is
 * parsed into titles and package names, and the package names are sent to the market helper for
 * download. Packages the market reports as failed are matched back to their titles, joined into a
 * tip string and stored through PrefUtils. Most paths still end in the base
 * processRecoveryDataFromServer; a read error or an empty file returns null instead.
 */
package com.coloros.cloud.agent;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.sdk.market.DownloadFailedApp;
import com.coloros.cloud.sdk.market.OapsHelperForCloud;
import com.coloros.cloud.sdk.utils.FileProviderUtils;
import com.coloros.cloud.sdk.utils.JsonReaderHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import text.LogHelper;

import java.util.ArrayList;

public class AppsSyncAgent extends SyncAgentProxy {
    private static final String TAG = "AppsSyncAgent";
    private static final String DOWNLOAD_APP_LIST = "app_list";
    private static final String DOWNLOAD_APP_TITLE = "app_title";
    private static final String DOWNLOAD_APP_PACKAGE_NAME = "app_packageName";

    public AppsSyncAgent(String taskName, String startTime, String syncType, boolean isRecoverHistory) {
        super(taskName, startTime, syncType, isRecoverHistory);
    }

    /**
     * Builds a new market helper per call and returns its list of packages that failed to
     * download; the caller treats null or an empty list as no failures.
     */
    private ArrayList<DownloadFailedApp> sendAppListToMarket(ArrayList<String> list) {
        OapsHelperForCloud mOapsHelperForCloud = new OapsHelperForCloud(mContext);
        return mOapsHelperForCloud.download(list);
    }

    private void showDownloadFailedAppsTips(ArrayList<AppInfo> appList, ArrayList<DownloadFailedApp> appFailedList) {
        if (appFailedList != null && appFailedList.size() > 0) {
            LogUtil2.warning(TAG, "appFailedList size = " + appFailedList.size() + ", appFailedList = " + appFailedList);
            StringBuilder failedAppsName = new StringBuilder();
            for (int i = 0; i < appFailedList.size(); i++) {
                String failedAppPackageName = appFailedList.get(i).getPackageName();
                if (TextUtils.isEmpty(failedAppPackageName)) {
                    continue;
                }
                // Each failed package is compared with every recovered AppInfo, so a package
                // listed twice in the recovery data gets its tip appended twice.
                for (AppInfo appInfo : appList) {
                    if (appInfo != null && failedAppPackageName.equals(appInfo.packageName)) {
                        String failedAppTitle = appInfo.title;
                        if (!TextUtils.isEmpty(failedAppTitle)) {
                            // Each match adds the formatted per-app tip and a separator, for
                            // example two failures give "tipA, tipB, ".
                            failedAppsName.append(String.format(mContext.getString(R.string.cloud_app_download_tips), failedAppTitle));
                            failedAppsName.append(", ");
                        }
                    }
                }
            }

            // If no failed package matched an app with a title, nothing is stored.
            if (TextUtils.isEmpty(failedAppsName)) {
                return;
            }

            // Drops the trailing separator: for "A, B, " the last ", " is at index 4, so the
            // substring is "A, B". The check above guarantees the separator exists.
            int tipsIndex = failedAppsName.lastIndexOf(", ");
            String failedAppsNames = failedAppsName.substring(0, tipsIndex);

            String failedAppsNameStr = String.format(CloudApplication.appContext.getString(R.string.cloud_apps_download_tips), failedAppsNames);
            LogHelper.logValue("tips = ", failedAppsNameStr, TAG);
            PrefUtils.setRecoveryAppLayoutNotDownloadAppTips(CloudApplication.appContext, failedAppsNameStr);
        }
    }

    @Override
    protected Bundle processRecoveryDataFromServer(Bundle data) throws BaseSyncAgent.ServiceConnectFailException {
        if (data == null) {
            return super.processRecoveryDataFromServer(data);
        }

        String appsPath = data.getString("add_metadata_uri");
        // The file is read only when a URI is present and checkDataMD5 accepts the bundle;
        // otherwise the base handling runs unchanged.
        if (!TextUtils.isEmpty(appsPath) && FileProviderUtils.checkDataMD5(mContext, data)) {
            JsonArray array = new JsonArray();
            JsonReaderHelper reader = new JsonReaderHelper(mContext);
            try {
                // Every object the reader yields is appended; if open fails the array stays empty
                // and the method returns null below.
                if (reader.open(Uri.parse(appsPath))) {
                    while (reader.hasNext()) {
                        array.add(reader.readNextJsonObject());
                    }
                }
            } catch (Exception e) {
                LogUtil2.error(TAG, "parse apps failed. error = " + e.getMessage());
                return null;
            } finally {
                // Closes the reader on every exit, including the early null return from the catch.
                reader.close();
            }

            if (array.size() == 0) {
                return null;
            }

            // Only the first object is consulted; its app_list array holds the app entries.
            JsonObject appJsonObject = (JsonObject) array.get(0);
            if (appJsonObject == null) {
                return super.processRecoveryDataFromServer(data);
            }

            JsonArray appJsonList = appJsonObject.getAsJsonArray(DOWNLOAD_APP_LIST);
            if (appJsonList == null) {
                return super.processRecoveryDataFromServer(data);
            }

            LogUtil2.warning(TAG, "app json list size = " + appJsonList.size());
            ArrayList<AppInfo> appList = new ArrayList<>();
            ArrayList<String> downloadAppList = new ArrayList<>();
            // A missing title or package name throws inside the loop; entries parsed before that
            // one are kept and still sent to the market.
            try {
                for (int j = 0; j < appJsonList.size(); j++) {
                    JsonObject appInfoObject = appJsonList.get(j).getAsJsonObject();
                    AppInfo entity = new AppInfo();
                    entity.title = appInfoObject.get(DOWNLOAD_APP_TITLE).getAsString();
                    entity.packageName = appInfoObject.get(DOWNLOAD_APP_PACKAGE_NAME).getAsString();
                    downloadAppList.add(entity.packageName);
                    appList.add(entity);
                }
            } catch (Exception e) {
                LogHelper.logExceptionMessage(e, LogHelper.startBuilder("parse app array failed.  error = "), TAG);
            }

            // The market is called only when at least one entry parsed.
            if (appList.size() > 0) {
                LogUtil2.info(TAG, "download app list size = " + appJsonList.size());
                showDownloadFailedAppsTips(appList, sendAppListToMarket(downloadAppList));
            }
        }
        return super.processRecoveryDataFromServer(data);
    }

    /**
     * Pairs a title with a package name so that failed package names can be mapped back to
     * displayable titles.
     */
    class AppInfo {
        public String title;
        public String packageName;
    }
}
