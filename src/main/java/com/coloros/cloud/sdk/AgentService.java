/*
 * Clients bind to this service through a Messenger. A main-looper handler receives each request
 * and forwards it, by arg1, to one of two background HandlerThreads, where a worker handler maps
 * msg.what to the abstract or overridable hooks a subclass implements for backup, recovery,
 * account events and small binary files. Bulk data travels as JSON files behind content URIs: the
 * Bundle-based methods check an MD5 from the bundle, stream objects from the file, and hand them
 * to the subclass in batches. Requests sent with arg1 1 get a reply Bundle sent to msg.replyTo;
 * requests with arg1 0 get none. onCreate must run before onBind, because the binder comes from
 * the Messenger built there.
 */
package com.coloros.cloud.sdk;

import text.LogHelper;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.sdk.utils.FileProviderUtils;
import com.coloros.cloud.sdk.utils.JsonReaderHelper;
import com.coloros.cloud.sdk.utils.JsonWriterHelper;
import com.coloros.cloud.sdk.utils.LogUtil;
import com.coloros.cloud.sdk.utils.MD5Utils;
import com.coloros.cloud.sdk.utils.StaticHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Cloud android processService
 */
public abstract class AgentService extends Service {
    private static final String TAG = "AgentService";

    /**
     * Created from mMessenger on the first bind and returned again for every later bind.
     */
    private IBinder mBinder;
    /**
     * Main-looper handler that receives incoming messages. An override of initHandler must assign
     * it, because onCreate builds mMessenger only when it is non-null, and onBind dereferences
     * mMessenger.
     */
    protected Handler mHandler;
    private Messenger mMessenger;
    /**
     * Backs the worker handler for arg1 0 messages; each thread runs its requests one at a time,
     * in arrival order.
     */
    protected HandlerThread mAsyncThread;
    /**
     * Backs the worker handler for arg1 1 messages, the only ones that get a reply.
     */
    protected HandlerThread mSyncThread;

    /**
     * A batch is handed to the subclass once it holds more than this many objects, so with 500
     * every full batch has 501 objects.
     */
    private static final int DEFAULT_JSON_PARSE_BATCH_SIZE = 500;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
        mSyncThread = new HandlerThread("cloud_sync_thread");
        mSyncThread.start();
        mAsyncThread = new HandlerThread("cloud_async_thread");
        mAsyncThread.start();

        // Both threads are started before this call because HandlerThread.getLooper returns null
        // for a thread that has not started.
        initHandler();
        // mMessenger stays null if initHandler left mHandler unset.
        if (mHandler != null) {
            mMessenger = new Messenger(mHandler);
        }
    }

    /**
     * Builds one WorkHandler on each background looper and a MessengerHandler on the main looper
     * that routes messages between the two.
     */
    protected void initHandler() {
        Handler asyncWorkHandler = new WorkHandler(this, mAsyncThread.getLooper());
        Handler syncWorkHandler = new WorkHandler(this, mSyncThread.getLooper());
        mHandler = new MessengerHandler(this, getMainLooper(), asyncWorkHandler, syncWorkHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        // quitSafely lets messages that are already due finish before each looper stops; messages
        // scheduled for later are dropped.
        if (mSyncThread != null) {
            mSyncThread.quitSafely();
        }
        if (mAsyncThread != null) {
            mAsyncThread.quitSafely();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (mBinder == null) {
            LogUtil.i(TAG, "onBind");
            mBinder = mMessenger.getBinder();
        }
        return mBinder;
    }

    /**
     * return this agent's module name, must be inited in agent
     *
     * @return module name
     */
    protected abstract String getModuleName();

    /**
     * This and the hooks below are called from WorkHandler on one of the two background threads.
     * account is null when the request bundle has no "account" entry. onAccountLogin serves
     * msg.what 9.
     */
    protected abstract void onAccountLogin(Account account);

    /**
     * Serves msg.what 10; needDeleteData comes from "need_delete_data" in the request bundle and
     * defaults to false.
     */
    protected abstract void onAccountLogout(boolean needDeleteData, Account account);

    /**
     * return all module-metadata
     *
     * @return all module-metadata in a bundle
     */
    protected abstract Bundle getAllData(Account account);

    /**
     * return current dirty module-metadata
     *
     * @return current dirty module-metadata in a bundle
     */
    protected abstract Bundle getDirtyData(Account account);

    protected abstract boolean hasDirtyData(Account account);

    protected abstract void onMetaDataBackupStart(Bundle bundle, Account account);

    /**
     * Receives each batch streamed by processBackupResultFromServer(String, Uri, Account); type is
     * "add", "update", "delete" or "syncdelete", following the URI key it came from.
     */
    protected abstract void processBackupResultFromServer(String type, JsonArray jsonArrayList, Account account);

    protected abstract void onMetaDataBackupEnd(Bundle bundle, Account account);

    protected abstract void onMetaDataRecoveryStart(Bundle bundle, Account account);

    /**
     * Receives each batch of recovery objects. A non-empty array it returns is appended to the
     * result file sent back to the client; null or an empty array adds nothing.
     */
    protected abstract JsonArray processRecoveryDataFromServer(String type, JsonArray jsonArrayList, Account account);

    protected abstract void onMetaDataRecoveryEnd(Bundle bundle, Account account);

    /**
     * Serves msg.what 25; it sends no data of its own, and a sync request still gets an empty
     * reply Bundle.
     */
    protected abstract void cancel(Account account);

    /**
     * Wrapped as an int under "not_sync_meta_data_count" for msg.what 26.
     */
    protected abstract int getNotSyncMetaDataCount(Account account);

    /**
     * Wrapped as a string under "meta_data_count" for msg.what 17.
     */
    protected abstract String getMetaDataCount(Account account);

    /**
     * Wrapped as a string under "module_meta_data_version" for msg.what 18.
     */
    protected abstract String getMetaDataVersion(Account account);

    /**
     * The small-binary-file hooks below default to logging, empty Bundles, null or no-ops, so a
     * subclass overrides only those it uses; the empty default Bundles make a sync request get an
     * empty reply.
     */
    protected void onSmallBinaryFilesSyncStart(Account account) {
        LogUtil.i(TAG, "onSmallBinaryFilesSyncStart call.");
    }

    protected Bundle getSmallBinaryFilesUploadData(Account account) {
        return new Bundle();
    }

    protected JsonArray processSmallBinaryFilesUploadResult(JsonArray secretJsonArray, Account account){
        return null;
    }

    protected Bundle getSmallBinaryFilesDownloadRequestData(Account account) {
        return new Bundle();
    }

    protected void processSmallBinaryFilesDownloadResult(JsonArray secretDownloadFileList, Account account) {
        return;
    }

    protected void onSmallBinaryFilesSyncEnd(Account account) {
        return;
    }

    /**
     * A subclass may override this. Returning 0 hands over one object at a time, because a batch
     * of size 1 is already greater than 0.
     */
    protected int getJsonParseBatchSize(){
        return DEFAULT_JSON_PARSE_BATCH_SIZE;
    }

    /**
     * Routes each incoming message by arg1: 0 goes to the async worker and 1 to the sync worker.
     * Any other arg1 is dropped without a reply.
     */
    public static class MessengerHandler extends StaticHandler<AgentService> {

        private Handler mAsyncHandler;
        private Handler mSyncHandler;

        public MessengerHandler(AgentService reference, Looper looper, Handler asyncHandler, Handler syncHandler) {
            super(reference, looper);
            mAsyncHandler = asyncHandler;
            mSyncHandler = syncHandler;
        }
        @Override
        protected void handleMessage(Message msg, AgentService reference) {
            LogUtil.d(TAG, "MessengerHandler handleMessage " + msg.what  +", msg.arg1:" + msg.arg1);
            switch (msg.arg1) {
                case 0:
                    // Message.obtain(msg) sends a copy that keeps what, arg1, data and replyTo;
                    // the copy is needed because the looper recycles msg once this method returns.
                    mAsyncHandler.sendMessage(Message.obtain(msg));
                    break;
                case 1:
                    mSyncHandler.sendMessage(Message.obtain(msg));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the looper it was built with and turns msg.what into one call on the service, then
     * replies for sync requests.
     */
    public static class WorkHandler extends StaticHandler<AgentService> {
        public WorkHandler(AgentService reference, Looper looper) {
            super(reference, looper);
        }

        @Override
        protected void handleMessage(Message msg, AgentService reference) {
            Messenger messenger = msg.replyTo;

            Bundle bundle = msg.getData();
            // The bundle's class loader is set so the Account parcelable inside it can be
            // unmarshalled with this app's classes.
            bundle.setClassLoader(getClass().getClassLoader());
            Parcelable parcelable = bundle.getParcelable("account");
            Account account = null;
            if(parcelable != null) {
                account = (Account) parcelable;
            }

            // Starts as an empty Bundle; cases that return data replace it, so a hook that returns
            // null leaves a null Bundle for the reply.
            Bundle result = new Bundle();
            LogUtil.d(TAG, "handleMessage() msg id = " + msg.what + ", msgType = " + msg.arg1);

            switch (msg.what) {
                case 0:
                    reference.onMetaDataBackupStart(bundle, account);
                    break;
                case 1:
                    result.clear();
                    result = reference.getAllData(account);
                    break;
                case 2:
                    boolean returnBoolean = reference.hasDirtyData(account);
                    result.clear();
                    result.putBoolean("has_dirty_data", returnBoolean);
                    break;
                case 3:
                    result.clear();
                    result = reference.getDirtyData(account);
                    break;
                case 4:
                    // Cases 4, 7, 13 and 15 go to the Bundle overloads, which read file URIs, not
                    // straight to the JsonArray hooks.
                    reference.processBackupResultFromServer(bundle, account);
                    break;
                case 5:
                    reference.onMetaDataBackupEnd(bundle, account);
                    break;
                case 6:
                    reference.onMetaDataRecoveryStart(bundle, account);
                    break;
                case 7:
                    result.clear();
                    result = reference.processRecoveryDataFromServer(bundle, account);
                    break;
                case 8:
                    reference.onMetaDataRecoveryEnd(bundle, account);
                    break;
                case 9:
                    reference.onAccountLogin(account);
                    break;
                case 10:
                    reference.onAccountLogout(bundle.getBoolean("need_delete_data", false), account);
                    break;
                case 25:
                    reference.cancel(account);
                    break;
                case 11:
                    reference.onSmallBinaryFilesSyncStart(account);
                    break;
                case 12:
                    result.clear();
                    result = reference.getSmallBinaryFilesUploadData(account);
                    break;
                case 13:
                    reference.processSmallBinaryFilesUploadResult(bundle, account);
                    break;
                case 14:
                    result.clear();
                    result = reference.getSmallBinaryFilesDownloadRequestData(account);
                    break;
                case 15:
                    reference.processSmallBinaryFilesDownloadResult(bundle, account);
                    break;
                case 16:
                    reference.onSmallBinaryFilesSyncEnd(account);
                    break;
                case 17:
                    result.clear();
                    result = reference.getModuleMetaDataCount(account);
                    break;
                case 18:
                    result.clear();
                    result = reference.getModuleMetaDataVersion(account);
                    break;
                case 26:
                    result = reference.getModuleNotSyncMetaDataCount(account);
                    break;
                default:
                    break;
            }

            // A reply goes out only for sync-thread messages (arg1 1) with what up to 26. Ids in
            // that range with no case, such as 19, still reply with the empty Bundle, and failed
            // is always false here.
            if (msg.what <= 26) {
                if (msg.arg1 == 1) {
                    reference.returnMsg(messenger, msg.what, result, false);
                }
            }
        }
    }

    /**
     * Replies with the request id as what, and arg1 1 for success or 0 for failure. A null
     * messenger is only logged, and a RemoteException from send is logged and not rethrown.
     */
    public void returnMsg(Messenger messenger, int msgId, Bundle data, boolean failed) {
        if (messenger == null) {
            LogUtil.e(TAG, "returnMsg messenger is null, cloud app send message must has some problem!");
            return;
        }
        Message msg = Message.obtain(null, msgId, failed ? 0 : 1, 0);
        msg.setData(data);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "returnMsg messenger.send get exception: " + e.getMessage());
        }
    }

    /**
     * Nothing is processed when the bundle's MD5 check fails; the caller sees only the log. The
     * four URI keys are then handled in the fixed order add, update, delete, syncdelete, and keys
     * that are missing or empty are skipped.
     */
    protected void processBackupResultFromServer(Bundle bundle, Account account) {
        LogUtil.d(TAG, "processBackupResultFromServer bundle = " + bundle.toString());
        if (!FileProviderUtils.checkDataMD5(this, bundle)) {
            LogUtil.w(TAG, "processBackupResultFromServer checkDataMD5 failed");
            return;
        }
        String addJsonArrayListUriStr = bundle.getString("add_metadata_uri");
        if (!TextUtils.isEmpty(addJsonArrayListUriStr)) {
            // if the operation is ADD
            Uri addJsonArrayListUri = Uri.parse(addJsonArrayListUriStr);
            processBackupResultFromServer("add", addJsonArrayListUri, account);
        }

        String updateJsonArrayListUriStr = bundle.getString("update_metadata_uri");
        if (!TextUtils.isEmpty(updateJsonArrayListUriStr)) {
            // if the operation is UPDATE
            Uri updateJsonArrayListUri = Uri.parse(updateJsonArrayListUriStr);
            processBackupResultFromServer("update", updateJsonArrayListUri, account);
        }

        String deleteJsonArrayListUriStr = bundle.getString("delete_metadata_uri");
        if (!TextUtils.isEmpty(deleteJsonArrayListUriStr)) {
            // if the operation is DELETE
            Uri deleteJsonArrayListUri = Uri.parse(deleteJsonArrayListUriStr);
            processBackupResultFromServer("delete", deleteJsonArrayListUri, account);
        }

        String syncDeleteJsonArrayUriStr = bundle.getString("syncdelete_metadata_uri");
        if (!TextUtils.isEmpty(syncDeleteJsonArrayUriStr)) {
            // if the operation is SYNC_DELETE
            Uri syncDeleteJsonArrayUri = Uri.parse(syncDeleteJsonArrayUriStr);
            processBackupResultFromServer("syncdelete", syncDeleteJsonArrayUri, account);
        }
    }


    /**
     * Streams objects from the URI, drops null reads, and hands them over in batches. With the
     * default size of 500, a file of 1200 objects gives batches of 501, 501 and 198. If open
     * fails, nothing is handed over, but close still runs.
     */
    protected void processBackupResultFromServer(String backupType, Uri uri, Account account) {
        if(uri == null) {
            return;
        }
        JsonReaderHelper jsonReaderHelper = new JsonReaderHelper(this);
        if(jsonReaderHelper.open(uri)) {
            JsonArray jsonArrayList = new JsonArray();
            while (jsonReaderHelper.hasNext()) {
                JsonObject jsonObject = jsonReaderHelper.readNextJsonObject();
                if(jsonObject != null) {
                    jsonArrayList.add(jsonObject);
                }

                // The test is strict, so a batch holds getJsonParseBatchSize() plus one objects
                // before it is flushed.
                if(jsonArrayList.size() > getJsonParseBatchSize()) {
                    processBackupResultFromServer(backupType, jsonArrayList, account);
                    jsonArrayList = new JsonArray();
                }
            }

            // Flushes the last, partial batch; an empty file causes no call at all.
            if(jsonArrayList.size() > 0) {
                processBackupResultFromServer(backupType, jsonArrayList, account);
            }
        }
        jsonReaderHelper.close();
    }

    /**
     * Returns a Bundle with a result URI and its MD5 for each operation type that produced a
     * result file, in the same order as the backup path. Returns null when the MD5 check fails or
     * no type produced a result.
     */
    protected Bundle processRecoveryDataFromServer(Bundle bundle, Account account) {
        LogUtil.d(TAG, "processRecoveryDataFromServer(Bundle bundle, Account account) bundle = " + bundle.toString());
        if (!FileProviderUtils.checkDataMD5(this, bundle)) {
            LogUtil.w(TAG, "processRecoveryDataFromServer checkDataMD5 failed");
            return null;
        }
        Bundle returnBundle = new Bundle();
        String addJsonArrayListUriStr = bundle.getString("add_metadata_uri");
        if (!TextUtils.isEmpty(addJsonArrayListUriStr)) {
            // if the operation is ADD
            Uri addJsonArrayListUri = Uri.parse(addJsonArrayListUriStr);
            Uri addRecoveryUri = processRecoveryDataFromServer("add", addJsonArrayListUri, account);

            if(addRecoveryUri != null) {
                // A result URI is put in the reply only together with a non-empty MD5; a type
                // whose MD5 comes back empty is left out.
                String addRecoveryUriMd5 = MD5Utils.getMD5(this, addRecoveryUri);
                if(!TextUtils.isEmpty(addRecoveryUriMd5)) {
                    LogHelper.putUriWithMd5(addRecoveryUri, returnBundle, "add_metadata_uri", "add_metadata_md5", addRecoveryUriMd5);
                }
            }
        }

        String updateJsonArrayListUriStr = bundle.getString("update_metadata_uri");
        if (!TextUtils.isEmpty(updateJsonArrayListUriStr)) {
            // if the operation is UPDATE
            Uri updateJsonArrayListUri = Uri.parse(updateJsonArrayListUriStr);
            Uri updateRecoveryUri = processRecoveryDataFromServer("update", updateJsonArrayListUri, account);

            if(updateRecoveryUri != null) {
                String updateRecoveryUriMd5 = MD5Utils.getMD5(this, updateRecoveryUri);
                if(!TextUtils.isEmpty(updateRecoveryUriMd5)) {
                    LogHelper.putUriWithMd5(updateRecoveryUri, returnBundle, "update_metadata_uri", "update_metadata_md5", updateRecoveryUriMd5);
                }
            }
        }

        String deleteJsonArrayListUriStr = bundle.getString("delete_metadata_uri");
        if (!TextUtils.isEmpty(deleteJsonArrayListUriStr)) {
            // if the operation is DELETE
            Uri deleteJsonArrayListUri = Uri.parse(deleteJsonArrayListUriStr);
            Uri deleteRecoveryUri = processRecoveryDataFromServer("delete", deleteJsonArrayListUri, account);

            if(deleteRecoveryUri != null) {
                String deleteRecoveryUriMd5 = MD5Utils.getMD5(this, deleteRecoveryUri);
                if(!TextUtils.isEmpty(deleteRecoveryUriMd5)) {
                    LogHelper.putUriWithMd5(deleteRecoveryUri, returnBundle, "delete_metadata_uri", "delete_metadata_md5", deleteRecoveryUriMd5);
                }
            }
        }

        String syncDeleteJsonArrayUriStr = bundle.getString("syncdelete_metadata_uri");
        if (!TextUtils.isEmpty(syncDeleteJsonArrayUriStr)) {
            // if the operation is SYNC_DELETE
            Uri syncDeleteJsonArrayUri = Uri.parse(syncDeleteJsonArrayUriStr);
            Uri syncDeleteRecoveryUri = processRecoveryDataFromServer("syncdelete", syncDeleteJsonArrayUri, account);

            if(syncDeleteRecoveryUri != null) {
                String syncDeleteRecoveryUriMd5 = MD5Utils.getMD5(this, syncDeleteRecoveryUri);
                if(!TextUtils.isEmpty(syncDeleteRecoveryUriMd5)) {
                    LogHelper.putUriWithMd5(syncDeleteRecoveryUri, returnBundle, "syncdelete_metadata_uri", "syncdelete_metadata_md5", syncDeleteRecoveryUriMd5);
                }
            }
        }

        // An empty result is returned as null, not as an empty Bundle.
        if(returnBundle.isEmpty()) {
            return null;
        }
        return returnBundle;
    }

    /**
     * Writes the conflicts the subclass returns for each batch into a new file made by
     * FileProviderUtils.makeUri from the module name, "recovery" and the type, and returns that
     * file's URI even when no conflicts were written. Returns null when dataUri is null, the type
     * is empty, the input cannot be opened, or the result URI cannot be made or opened.
     */
    protected Uri processRecoveryDataFromServer(String recoveryType, Uri dataUri, Account account) {
        if(dataUri == null) {
            return null;
        }
        if(TextUtils.isEmpty(recoveryType)) {
            return null;
        }
        Uri resultUri= null;
        JsonReaderHelper jsonReaderHelper = new JsonReaderHelper(this);
        if(jsonReaderHelper.open(dataUri)) {
            JsonWriterHelper jsonWriterHelper = new JsonWriterHelper(this);
            resultUri = FileProviderUtils.makeUri(getModuleName(), "recovery", recoveryType, true);
            if(resultUri != null) {
                if(jsonWriterHelper.open(resultUri)) {
                    JsonArray partialRecoveryJsonArray = new JsonArray();
                    JsonArray partialConflictJsonArray = new JsonArray();
                    while (jsonReaderHelper.hasNext()) {
                        JsonObject jsonObject = jsonReaderHelper.readNextJsonObject();
                        if(jsonObject != null) {
                            partialRecoveryJsonArray.add(jsonObject);
                        }
                        if(partialRecoveryJsonArray.size() > getJsonParseBatchSize()) {
                            // Each batch's conflicts are appended right away, so at most one batch
                            // of input and its conflicts is held at a time.
                            partialConflictJsonArray = processRecoveryDataFromServer(recoveryType, partialRecoveryJsonArray, account);
                            partialRecoveryJsonArray = new JsonArray();
                            if(partialConflictJsonArray != null) {
                                if(partialConflictJsonArray.size()>0) {
                                    jsonWriterHelper.appendJsonArrayToFile(partialConflictJsonArray);
                                    partialConflictJsonArray = new JsonArray();
                                }
                            }
                        }
                    }

                    if(partialRecoveryJsonArray.size() > 0) {
                        partialConflictJsonArray = processRecoveryDataFromServer(recoveryType, partialRecoveryJsonArray, account);
                        if(partialConflictJsonArray != null) {
                            if(partialConflictJsonArray.size()>0) {
                                jsonWriterHelper.appendJsonArrayToFile(partialConflictJsonArray);
                                partialConflictJsonArray = new JsonArray();
                            }
                        }
                    }
                    // Both helpers are closed on this early return, because the shared close at
                    // the end of the method is not reached from here.
                    jsonWriterHelper.close();
                    jsonReaderHelper.close();
                    return resultUri;
                } else {
                    LogUtil.e(TAG, "processRecoveryDataFromServer open uri failed, resultUri = " + resultUri);
                }
            } else {
                LogUtil.e(TAG, "processRecoveryDataFromServer makeRecoveryResultDataUri failed, dataUri = " + dataUri);
            }
        }
        // Reached only on failure paths; the writer is not opened, or not opened successfully, on
        // these paths.
        jsonReaderHelper.close();
        return null;
    }

    /**
     * Reads the upload result file named by "upload_small_binary_file_uri" after the bundle passes
     * its MD5 check, and passes it in batches to the JsonArray hook, whose return value is ignored
     * here. An empty bundle, a failed check or a missing URI ends the call without calling the
     * hook.
     */
    protected void processSmallBinaryFilesUploadResult(Bundle bundle, Account account) {
        LogUtil.d(TAG, "processSmallBinaryFilesUploadResult bundle = " + bundle.toString());
        if(bundle.isEmpty()) {
            return;
        }
        if (!FileProviderUtils.checkDataMD5(this, bundle)) {
            LogUtil.e(TAG, "processSmallBinaryFilesUploadResult checkDataMD5 failed");
            return;
        }
        String uriStr = bundle.getString("upload_small_binary_file_uri");
        if(TextUtils.isEmpty(uriStr)) {
            LogUtil.e(TAG, "processSmallBinaryFilesUploadResult uriStr is empty");
            return;
        }
        Uri dataUri = Uri.parse(uriStr);
        if(dataUri == null) {
            return;
        }
        JsonReaderHelper jsonReaderHelper = new JsonReaderHelper(this);
        if(jsonReaderHelper.open(dataUri)) {
            JsonArray secretJsonArray = new JsonArray();
            while (jsonReaderHelper.hasNext()) {
                JsonObject jsonObject = jsonReaderHelper.readNextJsonObject();
                if(jsonObject != null) {
                    secretJsonArray.add(jsonObject);
                }
                if(secretJsonArray.size() > getJsonParseBatchSize()) {
                    processSmallBinaryFilesUploadResult(secretJsonArray, account);
                    secretJsonArray = new JsonArray();
                }
            }
            if(secretJsonArray.size() > 0) {
                processSmallBinaryFilesUploadResult(secretJsonArray, account);
            }
        }
        jsonReaderHelper.close();
    }

    /**
     * Mirrors the upload path for "download_small_binary_file_uri": empty bundle, MD5 check, URI
     * check, then batched calls to processSmallBinaryFilesDownloadResult(JsonArray, Account).
     */
    protected void processSmallBinaryFilesDownloadResult(Bundle bundle, Account account) {
        LogUtil.d(TAG, "processSmallBinaryFilesDownloadResult bundle = " + bundle.toString());
        if(bundle.isEmpty()) {
            return;
        }
        if (!FileProviderUtils.checkDataMD5(this, bundle)) {
            LogUtil.e(TAG, "processSmallBinaryFilesDownloadResult checkDataMD5 failed");
            return;
        }
        String uriStr = bundle.getString("download_small_binary_file_uri");
        if(TextUtils.isEmpty(uriStr)) {
            LogUtil.e(TAG, "processSmallBinaryFilesDownloadResult uriStr is empty");
            return;
        }
        Uri dataUri = Uri.parse(uriStr);
        if(dataUri == null) {
            return;
        }
        JsonReaderHelper jsonReaderHelper = new JsonReaderHelper(this);
        if(jsonReaderHelper.open(dataUri)) {
            JsonArray secretDownloadFileList = new JsonArray();
            while (jsonReaderHelper.hasNext()) {
                JsonObject jsonObject = jsonReaderHelper.readNextJsonObject();
                if(jsonObject != null) {
                    secretDownloadFileList.add(jsonObject);
                }
                if(secretDownloadFileList.size() > getJsonParseBatchSize()) {
                    processSmallBinaryFilesDownloadResult(secretDownloadFileList, account);
                    secretDownloadFileList = new JsonArray();
                }
            }
            if(secretDownloadFileList.size() > 0) {
                processSmallBinaryFilesDownloadResult(secretDownloadFileList, account);
            }
        }
        jsonReaderHelper.close();
    }

    /**
     * Wraps the subclass's count string for msg.what 17.
     */
    private Bundle getModuleMetaDataCount(Account account) {
        Bundle bundle = new Bundle();
        bundle.putString("meta_data_count", getMetaDataCount(account));
        return bundle;
    }

    private Bundle getModuleMetaDataVersion(Account account) {
        Bundle bundle = new Bundle();
        bundle.putString("module_meta_data_version", getMetaDataVersion(account));
        return bundle;
    }

    /**
     * Unlike the other two wrappers, this one stores an int, so a client must read it with getInt.
     */
    private Bundle getModuleNotSyncMetaDataCount(Account account) {
        Bundle bundle = new Bundle();
        bundle.putInt("not_sync_meta_data_count", getNotSyncMetaDataCount(account));
        return bundle;
    }
}
