/*
 * Asks the market client, through OapsHelper, to download a list of packages and turns the
 * packages the market reports back into DownloadFailedApp objects. The constructor builds one
 * OapsHelper per instance from the fixed SKEY and ORIGIN values. download checks the request,
 * executes it and reads two parallel lists, package names and app names, from the response extras.
 */
package com.coloros.cloud.sdk.market;

import lib.oaps.market.client.OapsHelper;
import app.bundle.index.IndexedBundleHolder;
import app.bundle.store.NamedBundleHolder;
import text.LogHelper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class OapsHelperForCloud {
    private final String TAG = "OapsHelperForCloud";

    private OapsHelper mHelper = null;

    private final String EXTRA_APPS = "apps";

    private final String EXTRA_NAMES = "names";

    public static final String SKEY = "YOUR_OAPS_SKEY";

    public static final String ORIGIN = "43";

    public OapsHelperForCloud(Context context) {
        mHelper = new OapsHelper(context, SKEY, ORIGIN, true);
    }

    /**
     * Returns null when the request fails checkRequest, the response is null, its index is not 1
     * or it lists no packages; otherwise returns one entry per non-empty package, so the list can
     * be empty.
     */
    public ArrayList<DownloadFailedApp> download(ArrayList<String> apps) {

        NamedBundleHolder namedBundleHolder = new NamedBundleHolder();
        namedBundleHolder.setName("oaps://mk/dl/cloud");
        Bundle extras = new Bundle();
        extras.putStringArrayList(EXTRA_APPS, apps);
        namedBundleHolder.setExtras(extras);

        IndexedBundleHolder response = null;
        List<String> names = null;
        List<String> packs = null;
        ArrayList<DownloadFailedApp> errApps = null;

        boolean flag = mHelper.checkRequest(namedBundleHolder);
        if (flag) {
            response = mHelper.execute(namedBundleHolder);
            LogHelper.logValue(LogHelper.concat("response: "), response == null ? null : response.getIndex(), TAG);
            // Only a response whose index is 1 is read; any other index leaves errApps null.
            if (response != null && 1 == response.getIndex()) {
                Bundle bundle = response.getExtras();
                names = (List<String>)bundle.getSerializable(EXTRA_NAMES);
                packs = (List<String>)bundle.getSerializable(EXTRA_APPS);

                if (packs != null && packs.size() > 0) {
                    errApps = new ArrayList<DownloadFailedApp>();
                    for (int i = 0; i < packs.size(); i++) {
                        String pack = packs.get(i);
                        if (!TextUtils.isEmpty(pack)) {
                            DownloadFailedApp failedApp = new DownloadFailedApp();
                            String name = "";
                            try {
                                // Names are matched to packages by position: with packages [a, "",
                                // c] and names [A], a gets A, the empty entry is skipped, and c
                                // gets an empty name because names has no index 2.
                                if (names != null && names.size() > i) {
                                    name = names.get(i);
                                }
                            } catch (Exception e) {
                                name = "";
                                LogUtil2.error(TAG, "get app name of packageName = " + pack + " failed.");
                            }
                            failedApp.setPackageName(pack);
                            failedApp.setAppName(name);
                            errApps.add(failedApp);

                            Log.d("download failed app. appName = ", failedApp.getAppName() + ", "
                                    + failedApp.getPackageName());
                        }
                    }
                }
            }
        }
        return errApps;
    }
}
