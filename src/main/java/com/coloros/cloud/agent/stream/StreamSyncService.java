package com.coloros.cloud.agent.stream;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.file.CloudSyncFilesManager;
import com.coloros.cloud.file.SyncFilesParams;
import com.coloros.cloud.sdk.stream.IStreamSyncRemoteAidl;
import com.coloros.cloud.sdk.stream.StreamSyncFileParams;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stream sync for module apps: the SDK's StreamSyncManager binds this service (action
 * com.coloros.cloud.REMOTE_CALL_SYNC_SERVICE) for the module named in the intent's
 * sync_module_name. The module's StreamSyncFilesStore joins the file-sync engine, and the binder
 * runs the SDK's codes for it: 2 backup, 3 recovery, 4 foreground download, 5 cancel download,
 * 6 is-login, 7 login, 8 resign, 9 is-supported.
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
        StreamSyncFilesStore store;
        synchronized (STORES) {
            store = STORES.get(module);
            if (store == null) {
                store = new StreamSyncFilesStore(this, module);
                STORES.put(module, store);
            }
        }
        AppComponentImpl.getInstance().getFileSyncManager().register(store, module);
        return new StreamSyncBinder(module, store);
    }

    private final class StreamSyncBinder extends IStreamSyncRemoteAidl.Stub {
        private final String mModuleName;
        private final StreamSyncFilesStore mStore;

        StreamSyncBinder(String moduleName, StreamSyncFilesStore store) {
            mModuleName = moduleName;
            mStore = store;
        }

        private List<SyncFilesParams> files(Map queryMap) {
            List<SyncFilesParams> list = new ArrayList<>();
            Object files = queryMap == null ? null : queryMap.get("sync_file_params");
            if (files instanceof List) {
                for (Object file : (List) files) {
                    list.add(mStore.toSyncFilesParams((StreamSyncFileParams) file, 1));
                }
            }
            return list;
        }

        @Override
        public boolean execute(int methodCode, Map queryMap) {
            LogUtil2.info(TAG, "execute " + methodCode + ", module = " + mModuleName);
            CloudSyncFilesManager fileSync = AppComponentImpl.getInstance().getFileSyncManager();
            switch (methodCode) {
                case 2:
                case 3:
                    fileSync.startSync(mModuleName);
                    return true;
                case 4:
                    List<SyncFilesParams> downloads = files(queryMap);
                    for (SyncFilesParams params : downloads) {
                        fileSync.syncFile(mModuleName, params, 0);
                    }
                    return !downloads.isEmpty();
                case 5:
                    fileSync.cancelSyncFiles(mModuleName, files(queryMap));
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
