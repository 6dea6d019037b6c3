package com.coloros.cloud.agent.stream;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.file.CloudSyncFilesManager;
import com.coloros.cloud.file.SyncFilesParams;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.sdk.stream.IStreamSyncRemoteAidl;
import com.coloros.cloud.sdk.stream.StreamSyncFileParams;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stream sync for module apps: the SDK's StreamSyncManager binds this service (action
 * com.coloros.cloud.REMOTE_CALL_SYNC_SERVICE) for the module named in the intent's
 * sync_module_name. The module's StreamSyncFilesStore joins the file-sync engine, and the binder
 * runs the SDK's codes for the calling app's module: 2 backup, 3 recovery, 4 foreground download,
 * 5 cancel download, 6 is-login, 7 login, 8 resign, 9 is-supported.
 */
public class StreamSyncService extends Service {
    private static final String TAG = "StreamSyncService";

    /** One store per module for the process: the engine's transfers outlive a binding. */
    private static final Map<String, StreamSyncFilesStore> STORES = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        String module = intent == null ? null : intent.getStringExtra("sync_module_name");
        LogUtil2.info(TAG, "onBind module = " + module);
        if (TextUtils.isEmpty(module)) {
            return null;
        }
        store(module);
        return new StreamSyncBinder();
    }

    /** The module's store, joined to the file-sync engine. */
    private StreamSyncFilesStore store(String module) {
        StreamSyncFilesStore store;
        synchronized (STORES) {
            store = STORES.get(module);
            if (store == null) {
                store = new StreamSyncFilesStore(this, module);
                STORES.put(module, store);
            }
        }
        AppComponentImpl.getInstance().getFileSyncManager().register(store, module);
        return store;
    }

    /**
     * The system hands every app the binder of the first bind: a call is for the module that the sync
     * config gives the calling app's package.
     */
    private String callerModule() {
        String[] packages = getPackageManager().getPackagesForUid(Binder.getCallingUid());
        for (String module : SyncConfigManager.getAllModules()) {
            if (packages != null && Arrays.asList(packages).contains(SyncConfigManager.getPackageForModule(module))) {
                return module;
            }
        }
        return null;
    }

    private final class StreamSyncBinder extends IStreamSyncRemoteAidl.Stub {
        private List<SyncFilesParams> files(StreamSyncFilesStore store, Map queryMap, boolean queued) {
            List<SyncFilesParams> list = new ArrayList<>();
            Object files = queryMap == null ? null : queryMap.get("sync_file_params");
            if (files instanceof List) {
                for (Object file : (List) files) {
                    list.add(store.toSyncFilesParams((StreamSyncFileParams) file, 1, queued));
                }
            }
            return list;
        }

        @Override
        public boolean execute(int methodCode, Map queryMap) {
            String module = callerModule();
            LogUtil2.info(TAG, "execute " + methodCode + ", module = " + module);
            if (TextUtils.isEmpty(module)) {
                return false;
            }
            StreamSyncFilesStore store = store(module);
            CloudSyncFilesManager fileSync = AppComponentImpl.getInstance().getFileSyncManager();
            switch (methodCode) {
                case 2:
                case 3:
                    fileSync.startSync(module);
                    return true;
                case 4:
                    List<SyncFilesParams> downloads = files(store, queryMap, true);
                    for (SyncFilesParams params : downloads) {
                        fileSync.syncFile(module, params, 0);
                    }
                    return !downloads.isEmpty();
                case 5:
                    // a cancel takes no file as in flight: a download that already ended brings no result
                    fileSync.cancelSyncFiles(module, files(store, queryMap, false));
                    return true;
                case 6:
                    return AccountUtils.isLogin(StreamSyncService.this);
                case 7:
                    AccountUtils.startLogin(StreamSyncService.this, null);
                    return true;
                case 8:
                    AccountUtils.reqReSignin(StreamSyncService.this);
                    return true;
                case 9:
                    return true;
                default:
                    return false;
            }
        }
    }
}
