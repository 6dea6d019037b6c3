package com.coloros.cloud.agent.stream;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.file.SyncFilesParams;
import com.coloros.cloud.file.SyncFilesStore;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.sdk.stream.StreamSyncFileParams;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * File store of a module that syncs its files through the SDK's stream sync: the module's
 * BaseStreamAgentService is its sync-module service (action com.coloros.cloud.OPPO_SYNC_MODULE,
 * meta-data module) in the package the sync config names for the module. The file-sync engine asks
 * it for the files to move and hands it the results; both go to the module over Messenger, with
 * the codes of StreamWorkHandler (51 to 61), as SyncAgentProxy drives sync-module plug-ins.
 *
 * Lists and results wait for the module's reply (on the store's own thread), so a result reaches
 * the module before the next batch is asked for; progress and state are sent without waiting, and
 * only to a bound module.
 * File states are the module's: 2 success, 3 failure.
 */
public class StreamSyncFilesStore implements SyncFilesStore {
    private static final String TAG = "StreamSyncFilesStore";
    private static final int SERVICE_CONNECT_RETRY_TIMES = 3;
    private static final int SERVICE_CONNECT_RETRY_DURATION = 1500;
    private static final int WAIT_FOR_RETURN_TIMES = 6;
    private static final int WAIT_FOR_RETURN_DURATION = 5000;

    private final Context mContext;
    private final String mModuleName;
    /** The module's own file entries (cache path, extra info) by file path, for its results. */
    private final Map<String, StreamSyncFileParams> mFiles = new ConcurrentHashMap<>();
    private final Object mLock = new Object();
    private final Messenger mReplyMessenger;
    private volatile Messenger mAgentService;
    private int mWaitCode;
    private Bundle mReply;

    private final ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil2.debug(TAG, "onServiceConnected, " + name);
            synchronized (mLock) {
                mAgentService = new Messenger(service);
                mLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil2.debug(TAG, "onServiceDisconnected, " + name);
            synchronized (mLock) {
                mAgentService = null;
                mLock.notifyAll();
            }
        }
    };

    public StreamSyncFilesStore(Context context, String moduleName) {
        mContext = context.getApplicationContext();
        mModuleName = moduleName;
        HandlerThread replies = new HandlerThread(TAG);
        replies.start();
        mReplyMessenger = new Messenger(new Handler(replies.getLooper(), msg -> {
            synchronized (mLock) {
                if (msg.what == mWaitCode) {
                    mReply = msg.getData();
                    mLock.notifyAll();
                }
            }
            return true;
        }));
    }

    /** The module's file as the file-sync engine takes it (syncType 0 upload, 1 download); queued, it is in flight. */
    public SyncFilesParams toSyncFilesParams(StreamSyncFileParams file, int syncType, boolean queued) {
        if (queued) {
            mFiles.put(file.getFilePath(), file);
        }
        return new SyncFilesParams(mModuleName, syncType, file.getFilePath(), file.getFilePath(), file.getSize(),
                file.getFileId(), 0, file.getPriority(), 0, null, 0, 0, file.getFileMD5(), 0, null);
    }

    private StreamSyncFileParams toStreamFile(SyncFilesParams params) {
        StreamSyncFileParams file = mFiles.get(params.getFilePath());
        if (file == null) {
            file = new StreamSyncFileParams(mModuleName, params.getFilePath(), null, params.getFileSize(), null,
                    params.getPriority(), 0, params.getFileMd5(), null);
        }
        if (params.getFileId() != null) {
            file.setFileId(params.getFileId());
        }
        file.setResult(params.getSyncResult());
        return file;
    }

    private ComponentName findAgentService() {
        Intent intent = new Intent("com.coloros.cloud.OPPO_SYNC_MODULE");
        intent.setPackage(SyncConfigManager.getPackageForModule(mModuleName));
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        for (ResolveInfo info : list) {
            Bundle metaData = info.serviceInfo.metaData;
            if (metaData != null && mModuleName.equals(metaData.getString("module"))) {
                return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
        }
        return null;
    }

    /** Binds the module's service if needed and waits 1.5, 3 and 4.5 s in turn for it. */
    private Messenger bindAgentService() throws InterruptedException {
        if (mAgentService == null) {
            ComponentName agent = findAgentService();
            if (agent == null) {
                LogUtil2.error(TAG, "no stream sync service for module " + mModuleName);
                return null;
            }
            mContext.bindService(new Intent().setComponent(agent), mConn, Context.BIND_AUTO_CREATE);
            synchronized (mLock) {
                for (int time = 1; mAgentService == null && time <= SERVICE_CONNECT_RETRY_TIMES; time++) {
                    mLock.wait(time * SERVICE_CONNECT_RETRY_DURATION);
                }
            }
        }
        return mAgentService;
    }

    private Message message(int code, Bundle data, int sync) {
        data.putParcelable("account", AppComponentImpl.getInstance().getCurrentAccount());
        Message message = Message.obtain(null, code, sync, 0);
        message.setData(data);
        message.replyTo = mReplyMessenger;
        return message;
    }

    /** One call at a time: sends the code and waits for the module's reply (null if none came). */
    private synchronized Bundle call(int code, Bundle data) {
        try {
            Messenger service = bindAgentService();
            if (service == null) {
                return null;
            }
            synchronized (mLock) {
                mWaitCode = code;
                mReply = null;
                service.send(message(code, data, 1));
                for (int time = 0; mReply == null && mAgentService != null && time < WAIT_FOR_RETURN_TIMES; time++) {
                    mLock.wait(WAIT_FOR_RETURN_DURATION);
                }
                mWaitCode = 0;
                return mReply;
            }
        } catch (RemoteException | InterruptedException e) {
            LogUtil2.error(TAG, "call " + code + " failed: " + e);
            return null;
        }
    }

    private void post(int code, Bundle data) {
        Messenger service = mAgentService;
        if (service == null) {
            return;
        }
        try {
            service.send(message(code, data, 0));
        } catch (RemoteException e) {
            LogUtil2.error(TAG, "post " + code + " failed: " + e);
        }
    }

    private List<SyncFilesParams> batch(int code, String key, int syncType, long maxSize, int maxNumber) {
        Bundle data = new Bundle();
        data.putLong("max_size", maxSize);
        data.putInt("max_number", maxNumber);
        Bundle reply = call(code, data);
        List<SyncFilesParams> list = new ArrayList<>();
        if (reply != null) {
            reply.setClassLoader(StreamSyncFileParams.class.getClassLoader());
            ArrayList<StreamSyncFileParams> files = reply.getParcelableArrayList(key);
            if (files != null) {
                for (StreamSyncFileParams file : files) {
                    // a file still in flight (its result not back yet) is not handed on again, nor a file to upload
                    // that isn't on the phone (the engine drops it without a result, so it would stay in flight)
                    if (!mFiles.containsKey(file.getFilePath())
                            && (syncType != 0 || new File(file.getFilePath()).exists())) {
                        list.add(toSyncFilesParams(file, syncType, true));
                    }
                }
            }
        }
        return list;
    }

    private void result(int code, SyncFilesParams params) {
        Bundle data = new Bundle();
        data.putParcelable("sync_file_params", toStreamFile(params));
        mFiles.remove(params.getFilePath());
        call(code, data);
    }

    private void progress(int code, SyncFilesParams params, double progress) {
        Bundle data = new Bundle();
        data.putParcelable("sync_file_params", toStreamFile(params));
        data.putLong("sync_progress", (long) (progress * params.getFileSize()));
        post(code, data);
    }

    @Override
    public List<SyncFilesParams> needUploadFiles(long maxSize, int maxNumber) {
        return batch(51, "stream_one_batch_upload_files", 0, maxSize, maxNumber);
    }

    @Override
    public List<SyncFilesParams> needDownloadFiles(long maxSize, int maxNumber) {
        return batch(55, "stream_one_batch_download_files", 1, maxSize, maxNumber);
    }

    /** Each finished upload (0) or download (1) goes to the module as its single result; a download is put in place. */
    @Override
    public void syncResult(List<SyncFilesParams> list, int type) {
        if (type != 0 && type != 1) {
            return;
        }
        for (SyncFilesParams params : list) {
            if (type == 1) {
                place(params);
            }
            result(type == 0 ? 53 : 57, params);
        }
    }

    /** A foreground download (the SDK's downloadForegroundFiles) ended; it is put in place. */
    @Override
    public void syncSingleResult(SyncFilesParams params, int type) {
        place(params);
        result(61, params);
    }

    /** A download that ended well, written under a new name as a file sat at its path, takes the path's place. */
    private void place(SyncFilesParams params) {
        String written = params.getRealFilePath();
        if (params.getSyncResult() == 2 && written != null && !written.equals(params.getFilePath())) {
            new File(written).renameTo(new File(params.getFilePath()));
        }
    }

    @Override
    public void recordUploadPercents(SyncFilesParams params, double progress) {
        progress(52, params, progress);
    }

    @Override
    public void recordDownloadPercents(SyncFilesParams params, double progress, boolean isOrigin) {
        progress(isOrigin ? 60 : 56, params, progress);
    }

    @Override
    public void updateAlbumStatus(boolean enable, boolean upload, boolean download) {
        Bundle data = new Bundle();
        data.putBoolean("upload_state", upload);
        data.putBoolean("download_state", download);
        post(59, data);
    }

    /** The module asked for these files itself (foreground download). */
    @Override
    public boolean needDownloadFirstFile(SyncFilesParams params) {
        return true;
    }

    /** The download's result reaches the module with syncResult. */
    @Override
    public void onDownloadResult(SyncFilesParams params) {
    }

    @Override
    public List<SyncFilesParams> needRemoveFiles() {
        return null;
    }

    @Override
    public int getWaitingUploadFilesPriority() {
        return 0;
    }

    @Override
    public int getWaitingDownloadFilesPriority() {
        return 0;
    }

    @Override
    public void updateSpaceStatus(boolean isFull) {
    }

    @Override
    public String getModuleName() {
        return mModuleName;
    }
}
