/*
 * Turns batches of file sync requests into rows of the sync record store on one background thread.
 * enqueue and dispatch post a FileParamsBatch as a Message. SyncHandler, running on the
 * HandlerThread, accepts only the known types, looks up a host through PreProcessManager, and
 * passes the message to handleResult. handleResult then retries, reports failure over EventBus, or
 * inserts and resets upload and download records. The other public methods delete, retry or pause
 * records directly on the caller's thread, matching them with OR-joined parameter groups.
 * initContext must run before any message is handled.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.util.LogUtil2;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SyncManager {

    /**
     * volatile lets the double-checked getInstance publish a fully built manager.
     */
    private volatile static SyncManager instance;

    /**
     * Set by initContext; handleResult and insertOrUpdateDownload take its ContentResolver to
     * update or delete single records.
     */
    private static Context appContext;

    /**
     * The single worker thread; every queued message, and so every host lookup and record write
     * coming from messages, runs on it in order.
     */
    private HandlerThread syncThread = new HandlerThread("OCloudSyncManager");

    private Handler handler;

    public static class SyncHandler extends Handler {
        /**
         * Weak so the handler does not keep the manager alive; if the manager has been collected,
         * the looked-up host is discarded.
         */
        WeakReference<SyncManager> manager = null;

        public SyncHandler(Looper looper, SyncManager syncManager) {
            super(looper);
            manager = new WeakReference<>(syncManager);
        }

        @Override
        public void handleMessage(Message msg) {

            int type = msg.what;

            // The cast and the read of the first file run before the type check. Every message,
            // even one of an unknown type, must therefore carry a FileParamsBatch with at least
            // one file. The first file's module stands for the whole batch.
            FileParamsBatch batch = (FileParamsBatch) msg.obj;

            List<StreamSyncFileParams> streamSyncFileParams = batch.getFileParams();

            String module = streamSyncFileParams.get(0).getModule();

            switch (type) {
                case 1:
                case 21:
                case 22:
                case 41:
                case 42:
                case 43:
                    break;
                default:
                    return;
            }
            // getHost may make a blocking network request; here it runs on the worker thread, off
            // the caller's thread.
            String host = PreProcessManager.getHost(module, false, null);
            if (manager.get() != null) {
                manager.get().handleResult(msg, host);
            }
        }
    }

    /**
     * Must run before the first message is handled, because record updates read appContext.
     */
    public static void initContext(Context context) {
        appContext = context;
    }

    /**
     * The thread must be started before getLooper, which waits for the looper and returns null for
     * a thread that is not alive.
     */
    private SyncManager() {
        syncThread.start();
        handler = new SyncHandler(syncThread.getLooper(), SyncManager.this);
    }

    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Appends to the caller's builders one parenthesized group per file, joined by OR, plus four
     * arguments per file in the same column order, so group n binds arguments 4n to 4n+3. For two
     * files the selection is (group) OR (group) with eight arguments, and an empty list appends
     * nothing. compareFileId picks the file id or the md5 column for every file alike.
     */
    public void buildWhereClause(List<StreamSyncFileParams> files, boolean compareFileId,
                                  StringBuilder selection, List<String> selectionArgs) {

        for (int i = 0; i < files.size(); i++) {
            selection.append("(");
            selection.append("module= ? AND ");
            selection.append("sync_file_path= ? AND ");
            selection.append("sync_priority= ? AND ");
            if (compareFileId) {
                selection.append("sync_file_id= ? ");
            } else {
                selection.append("sync_file_md5= ? ");
            }
            selection.append(") ");
            if (i < files.size() - 1) {
                selection.append(" OR ");
            }
        }

        for (StreamSyncFileParams param : files) {
            selectionArgs.add(param.getModule());
            selectionArgs.add(param.getFilePath());
            selectionArgs.add(String.valueOf(param.getPriority()));

            if (compareFileId) {
                selectionArgs.add(param.getFileId());
            } else {
                selectionArgs.add(param.getMd5());
            }
        }
    }

    /**
     * Deletes matching records in chunks of 20 files, so one statement binds at most 80 arguments.
     * For 45 files the chunks hold 20, 20 and 5, and three deletes run; an empty list runs none.
     */
    public void deleteByParams(List<StreamSyncFileParams> files) {
        Map<Integer, List<StreamSyncFileParams>> map = new HashMap<>();
        List<StreamSyncFileParams> deleted = new ArrayList<>();
        int index = 0;
        // i = 0 always opens the first chunk, and every later multiple of 20 opens the next, so
        // each chunk holds at most 20 files.
        for (int i = 0; i < files.size(); i++) {
            if (i % 20 == 0) {
                deleted = new ArrayList<StreamSyncFileParams>();
                map.put(index++, deleted);
            }
            deleted.add(files.get(i));
        }
        // Map iteration order does not matter here, since each chunk is its own delete.
        Iterator<Map.Entry<Integer, List<StreamSyncFileParams>>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, List<StreamSyncFileParams>> subEntries = entries.next();
            List<StreamSyncFileParams> fileParams = subEntries.getValue();
            StringBuilder selection = new StringBuilder();
            for (int i = 0; i < fileParams.size(); i++) {
                selection.append("(");
                selection.append("module= ? AND ");
                selection.append("sync_file_path= ? AND ");
                selection.append("sync_priority= ? AND ");
                // Unlike buildWhereClause, the column is chosen per file: a non-empty file id is
                // matched, otherwise the md5. The argument loop below makes the same choice, so
                // placeholders and values stay aligned.
                if (!TextUtils.isEmpty(fileParams.get(i).getFileId())) {
                    selection.append("sync_file_id= ? ");
                } else {
                    selection.append("sync_file_md5= ? ");
                }
                selection.append(") ");
                if (i < fileParams.size() - 1) {
                    selection.append(" OR ");
                }
            }

            List<String> args = new ArrayList<>();
            for (StreamSyncFileParams params : fileParams) {
                args.add(params.getModule());
                args.add(params.getFilePath());
                args.add(String.valueOf(params.getPriority()));

                if (!TextUtils.isEmpty(params.getFileId())) {
                    args.add(params.getFileId());
                } else {
                    args.add(params.getMd5());
                }
            }
            String[] selectionArgs = args.toArray(new String[args.size()]);
            SyncInfoProvider.getInstance().delete(selection.toString(), selectionArgs);
        }
    }

    /**
     * Chunks files by 20 like deleteByParams and marks each chunk's matches for retry. With
     * refresh, the same selection is then also marked deleted, in that order. compareFileId
     * selects the id or md5 column for all files.
     */
    public void updateParams(List<StreamSyncFileParams> files, boolean refresh, boolean compareFileId) {
        Map<Integer, List<StreamSyncFileParams>> map = new HashMap<>();
        List<StreamSyncFileParams> deleted = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < files.size(); i++) {
            if (i % 20 == 0) {
                deleted = new ArrayList<StreamSyncFileParams>();
                map.put(index++, deleted);
            }
            deleted.add(files.get(i));
        }
        Iterator<Map.Entry<Integer, List<StreamSyncFileParams>>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, List<StreamSyncFileParams>> subEntries = entries.next();
            List<StreamSyncFileParams> fileParams = subEntries.getValue();
            StringBuilder selection = new StringBuilder();
            for (int i = 0; i < fileParams.size(); i++) {
                selection.append("(");
                selection.append("module= ? AND ");
                selection.append("sync_file_path= ? AND ");
                selection.append("sync_priority= ? AND ");
                if (compareFileId) {
                    selection.append("sync_file_id= ? ");
                } else {
                    selection.append("sync_file_md5= ? ");
                }
                selection.append(") ");
                if (i < fileParams.size() - 1) {
                    selection.append(" OR ");
                }
            }

            List<String> args = new ArrayList<>();
            for (StreamSyncFileParams params : fileParams) {
                args.add(params.getModule());
                args.add(params.getFilePath());
                args.add(String.valueOf(params.getPriority()));

                if (compareFileId) {
                    args.add(params.getFileId());
                } else {
                    args.add(params.getMd5());
                }
            }
            String[] selectionArgs = args.toArray(new String[args.size()]);
            SyncInfoProvider.getInstance().markForRetry(selection.toString(), selectionArgs);

            if (refresh) {
                SyncInfoProvider.getInstance().markDeleted(selection.toString(), selectionArgs);
            }
        }
    }

    /**
     * Marks unfinished records for retry. With all set, every row whose status is not 200 is
     * chosen, limited to module when it is non-empty. Without all, rows must also have
     * sync_priority below 10000, so rows at 10000 or above are left untouched.
     */
    public void pauseAll(String module, boolean all) {
        if (all) {
            LogUtil2.debug("CloudDiskOCloudSyncManager", "api pauseAll:" + module);
            StringBuilder selection = new StringBuilder();
            String[] selectionArgs;
            if (!(TextUtils.isEmpty(module))) {
                selectionArgs = new String[]{String.valueOf(module)};
                selection.append("module=? AND ");
                selection.append("status!=200");
            } else {
                // With no module, the status value is bound as an argument rather than written
                // inline; the condition is the same.
                selectionArgs = new String[]{String.valueOf(200)};
                selection.append("status" + "!=?");
            }
            SyncInfoProvider.getInstance().markForRetry(selection.toString(), selectionArgs);
            return;
        }
        LogUtil2.debug("CloudDiskOCloudSyncManager", "api pauseAll:" + module + " stopDownloadFirst:" + all);
        StringBuilder selection = new StringBuilder();
        String[] selectionArgs;
        if (!(TextUtils.isEmpty(module))) {
            selectionArgs = new String[]{module, String.valueOf(10000)};
            selection.append("module=? AND ");
            selection.append("status!=200 AND ");
            selection.append("sync_priority < ?");
        } else {
            selectionArgs = new String[]{String.valueOf(10000)};
            selection.append("status!=200 AND ");
            selection.append("sync_priority < ?");
        }
        SyncInfoProvider.getInstance().markForRetry(selection.toString(), selectionArgs);
    }

    /**
     * Posts the batch with arg1 at 0, which starts handleResult's retry count; dispatch below does
     * the same.
     */
    public void enqueue(FileParamsBatch batch, int type) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = batch;
        msg.arg1 = 0;
        msg.arg2 = 0;
        handler.sendMessage(msg);
    }

    public void dispatch(FileParamsBatch fileBatch, int type) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = fileBatch;
        msg.arg1 = 0;
        msg.arg2 = 0;
        handler.sendMessage(msg);
    }

    /**
     * Called only for types 22, 42 and 43, which use the current time as the batch value.
     */
    private void dispatchWithTime(FileParamsBatch fileBatch, int type) {
        insertOrUpdateDownload(fileBatch, type, System.currentTimeMillis());
    }

    /**
     * Runs on the worker thread. An empty host leads to a retry or a failure event; otherwise the
     * message type selects the record work. Type 1 handles uploads inline, 21 and 41 take the
     * batch value from getSize, and 22, 42 and 43 use the current time.
     */
    private void handleResult(Message msg, String host) {
        FileParamsBatch batch = (FileParamsBatch) msg.obj;
        if (TextUtils.isEmpty(host)) {
            // arg1 counts retries: values 0, 1 and 2 retry. After three retries, four lookups in
            // all, the batch is reported as failed.
            if (msg.arg1 < 3) {
                try {
                    // The sleep blocks the worker thread, so queued messages wait too. With the
                    // 5000 ms delay below, each retry comes about seven seconds after the failed
                    // lookup.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                msg.arg1 += 1;
                msg.arg2 = 1;
                LogUtil2.debug("CloudDiskOCloudSyncManager", "preprocess retry:" + msg.arg1);
                // A new Message is built because the Looper recycles msg once handleMessage
                // returns, so msg itself cannot be sent again; arg2 = 1 marks the copy as a retry.
                Message retryMsg = new Message();
                retryMsg.arg2 = msg.arg2;
                retryMsg.arg1 = msg.arg1;
                retryMsg.what = msg.what;
                retryMsg.obj = msg.obj;
                handler.sendMessageDelayed(retryMsg, 5000);
                return;
            }
            LogUtil2.error("CloudDiskOCloudSyncManager", "notify complete for error");
            // The cast requires getFileParams to return an ArrayList. The failed files and their
            // type go out as a FileBatch on the default EventBus.
            ArrayList<StreamSyncFileParams> streamSyncFileParams = (ArrayList<StreamSyncFileParams>) batch.getFileParams();
            int type = msg.what;
            LogUtil2.debug("CloudDiskSyncNotifier", "streamSyncFileParams:" + streamSyncFileParams + " type:" + type);
            FileBatch fileBatch = new FileBatch(streamSyncFileParams, type);
            EventBus.getDefault().post(fileBatch);
        } else {
            int type = msg.what;
            boolean insertFlag;
            if (type == 1) {
                List<StreamSyncFileParams> fileParams = batch.getFileParams();
                LogUtil2.debug("CloudDiskOCloudSyncManager", "doUpload :" + fileParams.size() + " files");
                // One timestamp is shared by every file of this upload batch and written to new
                // and reset records alike.
                long batchInt = System.currentTimeMillis();
                for (int i = 0; i < fileParams.size(); i++) {
                    StreamSyncFileParams params = fileParams.get(i);
                    if (params == null) {
                        continue;
                    }

                    SyncInfoProvider.SyncInfoQuery query = new SyncInfoProvider.SyncInfoQuery();
                    // An existing upload matches on path, type 1, md5 and module, without
                    // priority, unlike the download lookup.
                    String selection = "sync_file_path=? AND sync_type=? AND sync_file_md5=? AND module=? ";
                    String[] selectionArgs = new String[]{params.getFilePath(),
                            String.valueOf(1),
                            params.getMd5(), params.getModule()};
                    query.setSelection(selection);
                    query.setSelectionArgs(selectionArgs);
                    Cursor cursor = null;
                    try {
                        cursor = SyncInfoProvider.getInstance().query(query);
                        boolean ret = true;
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            int existingStatus = cursor.getInt(cursor.getColumnIndex("status"));
                            int existingId = cursor.getInt(cursor.getColumnIndex("sync_id"));
                            ContentResolver resolver = appContext.getContentResolver();
                            Uri uri = Uri.withAppendedPath(SyncRecordProvider.CONTENT_URI,
                                    String.valueOf(existingId));

                            LogUtil2.debug("CloudDiskOCloudSyncManager", "find upload file:" + params.getFilePath() + " status:" + existingStatus);
                            // Only the first matching row is examined. Status 200 or 195 deletes
                            // it and ret stays true, so a fresh record is inserted below. Any
                            // other status gets the new batch value and resetByIds, and no insert
                            // follows.
                            if (200 == existingStatus || 195 == existingStatus) {
                                resolver.delete(uri, null, null);
                            } else {
                                // reset status
                                ContentValues atomicStatusClear = new ContentValues();
                                atomicStatusClear.put("batch", batchInt);
                                resolver.update(uri, atomicStatusClear, null, null);

                                SyncInfoProvider.getInstance().resetByIds(new long[]{cursor.getInt(cursor
                                        .getColumnIndexOrThrow("sync_id"))});

                                ret = false;
                            }
                        }
                        insertFlag = ret;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (insertFlag) {
                        // An empty path skips only this file, so the later files in the batch are
                        // still inserted.
                        if (TextUtils.isEmpty(params.getFilePath())) {
                            continue;
                        }
                        LogUtil2.debug("CloudDiskOCloudSyncManager", "insert upload:" + params.getFilePath());
                        SyncInfo syncUploadInfo = new SyncInfo();
                        syncUploadInfo.setType(1);
                        syncUploadInfo.setToken(AccountUtils.getToken(CloudApplication.appContext));
                        syncUploadInfo.setPriority(params.getPriority());
                        syncUploadInfo.setFilePath(params.getFilePath());
                        syncUploadInfo.setMd5(params.getMd5());
                        syncUploadInfo.setBatch(batchInt);
                        syncUploadInfo.setModule(params.getModule());
                        syncUploadInfo.setExtraInfo(params.getExtraInfo());
                        syncUploadInfo.setTotalBytes(params.getTotalBytes());
                        // Content URIs are stored as strings, and only when present, next to the
                        // plain path.
                        if(params.getFileUri()!=null){
                            syncUploadInfo.setFilePathUri(params.getFileUri().toString());
                            LogUtil2.error("CloudDiskOCloudSyncManager", "sync table insert : FileUri=" + params.getFileUri().toString());
                        }
                        if(params.getCacheUri()!=null){
                            syncUploadInfo.setCachePathUri(params.getCacheUri().toString());
                            LogUtil2.error("CloudDiskOCloudSyncManager", "sync table insert : CacheUri=" + params.getCacheUri().toString());
                        }
                        SyncInfoProvider.getInstance().insert(syncUploadInfo);
                    }
                }
            } else if (type == 21) {
                insertOrUpdateDownload(batch, 21, batch.getSize());
            } else if (type == 22) {
                dispatchWithTime(batch, 22);
            } else if (type == 41) {
                insertOrUpdateDownload(batch, 41, batch.getSize());
            } else if (type == 42) {
                dispatchWithTime(batch, 42);
            } else if (type == 43) {
                dispatchWithTime(batch, 43);
            }
        }
    }

    /**
     * Ensures one download record per file for type, skipping files without a file id or path. A
     * record matching path, type, file id, module and priority with status 200 or 195 is deleted
     * and re-inserted. A match with any other status is kept, given batchInt and reset.
     */
    private void insertOrUpdateDownload(FileParamsBatch fileBatch, int type, long batchInt) {
        // A zero batch value, for example from a batch whose getSize returns 0, is replaced by the
        // current time, shared by every file in this call.
        if (batchInt == 0) {
            batchInt = System.currentTimeMillis();
        }
        List<StreamSyncFileParams> fileParams = fileBatch.getFileParams();
        for (int i = 0; i < fileParams.size(); i++) {
            StreamSyncFileParams param = fileParams.get(i);
            if (TextUtils.isEmpty(param.getFileId())) {
                continue;
            }
            if (TextUtils.isEmpty(param.getFilePath())) {
                continue;
            }
            SyncInfoProvider.SyncInfoQuery query = new SyncInfoProvider.SyncInfoQuery();
            String selection = "sync_file_path=? AND sync_type=? AND sync_file_id=? AND module=? AND sync_priority=? ";
            String[] selectionArgs = new String[]{param.getFilePath(),
                    String.valueOf(type),
                    param.getFileId(),
                    param.getModule(),
                    String.valueOf(param.getPriority())};
            query.setSelection(selection);
            query.setSelectionArgs(selectionArgs);

            Cursor cursor = null;
            boolean ret = true;
            try {
                cursor = SyncInfoProvider.getInstance().query(query);
                if (cursor != null && cursor.getCount() > 0) {
                    LogUtil2.debug("CloudDiskOCloudSyncManager", "find download:" + param.getFilePath());
                    cursor.moveToFirst();
                    int existingStatus = cursor.getInt(cursor.getColumnIndex("status"));
                    LogUtil2.debug("CloudDiskOCloudSyncManager", "find download status:" + existingStatus);

                    int existingId = cursor.getInt(cursor.getColumnIndex("sync_id"));
                    ContentResolver resolver = appContext.getContentResolver();
                    Uri uri = Uri.withAppendedPath(SyncRecordProvider.CONTENT_URI,
                            String.valueOf(existingId));
                    if (200 == existingStatus || 195 == existingStatus) {
                        resolver.delete(uri, null, null);
                    } else {
                        // reset status
                        ContentValues atomicStatusClear = new ContentValues();
                        atomicStatusClear.put("batch", batchInt);
                        resolver.update(uri, atomicStatusClear, null, null);
                        SyncInfoProvider.getInstance().resetByIds(new long[]{cursor.getInt(cursor.getColumnIndexOrThrow("sync_id"))});
                        ret = false;
                    }
                }
                if (ret) { // no pending record left, insert a new one
                    if (param.getFilePath() == null || param.getFilePath().isEmpty()) {
                        LogUtil2.warning("CloudDiskOCloudSyncManager", "file path empty");
                        return;
                    }
                    LogUtil2.debug("CloudDiskOCloudSyncManager", "insert download:" + param);
                    // Download records store the file id as well as the md5, because the lookup
                    // above matches on sync_file_id.
                    SyncInfo info = new SyncInfo();
                    info.setType(type);
                    info.setToken(AccountUtils.getToken(CloudApplication.appContext));
                    info.setPriority(param.getPriority());
                    info.setFilePath(param.getFilePath());
                    info.setFileId(param.getFileId());
                    info.setBatch(batchInt);
                    info.setMd5(param.getMd5());
                    info.setModule(param.getModule());
                    info.setExtraInfo(param.getExtraInfo());

                    SyncInfoProvider.getInstance().insert(info);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
