/*
 * Handles messages from the sync service on the agent side: each stream message code is mapped to
 * a callback on BaseStreamAgentService, and a reply Bundle is built from the result. handleMessage
 * runs the base handling first, sets the class loader on the message data so that Account and
 * StreamSyncFileParams can be unparcelled, and dispatches on msg.what to one helper per code.
 * Helpers read fixed keys, call the service and usually set "handle_msg_result" to true. A reply
 * goes back through returnMsg only for codes 51 and above when arg1 is 1.
 */
package com.coloros.cloud.sdk.stream;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.coloros.cloud.sdk.AgentService;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.sdk.utils.LogUtil;

import java.util.ArrayList;

/**
 * 数据处理类,主要用于底层消息与上层交互
 */
public class StreamWorkHandler extends AgentService.WorkHandler {

    private static final String TAG = "GalleryWorkHandler";

    /**
     * The looper passed in decides which thread runs handleMessage and therefore the service
     * callbacks.
     */
    public StreamWorkHandler(BaseStreamAgentService agentService, Looper looper) {
        super(agentService, looper);
    }

    /**
     * Asks the service for the next batch of files to download within a size and count limit, and
     * returns them for the reply.
     */
    private Bundle getBatchDownloadFiles(BaseStreamAgentService service, Bundle bundle, Account account) {
        LogUtil.i(TAG, "getBatchDownloadFiles start.");
        Bundle resultBundle = new Bundle();
        if (null == bundle) {
            return resultBundle;
        }

        // Missing keys read as 0 through the Bundle defaults, so the service receives limits of 0
        // and decides itself what that means.
        long maxSize = bundle.getLong("max_size");
        int maxNumber = bundle.getInt("max_number");

        ArrayList<StreamSyncFileParams> filesList = service.getBatchDownloadFiles(maxSize, maxNumber);
        // A null list leaves the key out of the reply, but the result flag is still set to true.
        if (null != filesList) {
            resultBundle.putParcelableArrayList("stream_one_batch_download_files", filesList);
        }

        resultBundle.putBoolean("handle_msg_result", true);

        LogUtil.i(TAG, "getBatchDownloadFiles end. resultBundle = " + resultBundle.toString());

        return resultBundle;
    }

    /**
     * Upload counterpart of getBatchDownloadFiles; the list goes under
     * "stream_one_batch_upload_files".
     */
    private Bundle getBatchUploadFiles(BaseStreamAgentService service, Bundle bundle, Account account) {
        LogUtil.i(TAG, "getBatchUploadFiles start.");
        Bundle resultBundle = new Bundle();
        if (null == bundle) {
            return resultBundle;
        }

        long maxSize = bundle.getLong("max_size");
        int maxNumber = bundle.getInt("max_number");

        ArrayList<StreamSyncFileParams> filesList = service.getBatchUploadFiles(maxSize, maxNumber);
        if (null != filesList) {
            resultBundle.putParcelableArrayList("stream_one_batch_upload_files", filesList);
        }

        resultBundle.putBoolean("handle_msg_result", true);

        LogUtil.i(TAG, "getBatchUploadFiles end. resultBundle = " + resultBundle.toString());

        return resultBundle;
    }

    /**
     * Passes the finished batch to the service; unlike the other helpers it does not set
     * "handle_msg_result", so the reply bundle stays empty.
     */
    private Bundle onBatchDownloadResults(BaseStreamAgentService service, Bundle bundle, Account account) {
        LogUtil.i(TAG, "onBatchDownloadResults start.");
        Bundle resultBundle = new Bundle();
        if (null == bundle) {
            return resultBundle;
        }

        // Yields null if the key is absent, and null is passed to the service as is.
        ArrayList<StreamSyncFileParams> fileList = bundle.getParcelableArrayList("sync_file_params");
        service.onBatchDownloadResults(fileList);

        LogUtil.i(TAG, "onBatchDownloadResults end.");

        return resultBundle;
    }

    /**
     * Upload counterpart of onBatchDownloadResults, also replying with an empty bundle.
     */
    private Bundle onBatchUploadResults(BaseStreamAgentService service, Bundle bundle, Account account) {
        LogUtil.i(TAG, "onBatchUploadResults start.");
        Bundle resultBundle = new Bundle();
        if (null == bundle) {
            return resultBundle;
        }

        ArrayList<StreamSyncFileParams> fileList = bundle.getParcelableArrayList("sync_file_params");
        service.onBatchUploadResults(fileList);

        LogUtil.i(TAG, "onBatchUploadResults end.");

        return resultBundle;
    }

    /**
     * Forwards the progress of one background download; the progress value defaults to 0 when the
     * key is missing.
     */
    private Bundle onDownloadProgress(BaseStreamAgentService service, Bundle bundle, Account account) {
        LogUtil.i(TAG, "onDownloadProgress start.");

        Bundle resultBundle = new Bundle();
        if (null == bundle) {
            return resultBundle;
        }

        StreamSyncFileParams syncFileParams = bundle.getParcelable("sync_file_params");
        long syncProgress = bundle.getLong("sync_progress");

        service.onDownloadProgress(syncFileParams, syncProgress);

        resultBundle.putBoolean("handle_msg_result", true);

        LogUtil.i(TAG, "onDownloadProgress end. resultBundle = " + resultBundle.toString());

        return resultBundle;
    }

    /**
     * Reports completion of a single background download and marks the reply handled.
     */
    private Bundle onDownloadResult(BaseStreamAgentService service, Bundle bundle, Account account) {
        LogUtil.i(TAG, "onDownloadResult start.");

        Bundle resultBundle = new Bundle();
        if (null == bundle) {
            return resultBundle;
        }

        StreamSyncFileParams syncFileParams = bundle.getParcelable("sync_file_params");

        service.onDownloadResult(syncFileParams);

        resultBundle.putBoolean("handle_msg_result", true);

        LogUtil.i(TAG, "onDownloadResult end. resultBundle = " + resultBundle.toString());

        return resultBundle;
    }

    /**
     * handleMessage sends this return value as the reply for code 60.
     */
    private Bundle onForegroundDownloadProgress(BaseStreamAgentService service, Bundle bundle, Account account) {
        LogUtil.i(TAG, "onForegroundDownloadProgress start.");

        Bundle resultBundle = new Bundle();
        if (null == bundle) {
            LogUtil.i(TAG, "onForegroundDownloadProgress bundle is null.");
            return resultBundle;
        }

        StreamSyncFileParams syncFileParams = bundle.getParcelable("sync_file_params");
        long syncProgress = bundle.getLong("sync_progress");

        service.onForegroundDownloadProgress(syncFileParams, syncProgress);

        resultBundle.putBoolean("handle_msg_result", true);

        LogUtil.i(TAG, "onForegroundDownloadProgress end. resultBundle = " + resultBundle.toString());

        return resultBundle;
    }

    /**
     * Foreground counterpart of onDownloadResult, used for code 61; it logs when the bundle is
     * null.
     */
    private Bundle onForegroundDownloadResult(BaseStreamAgentService service, Bundle bundle, Account account) {
        LogUtil.i(TAG, "onForegroundDownloadResult start.");

        Bundle resultBundle = new Bundle();
        if (null == bundle) {
            LogUtil.i(TAG, "onForegroundDownloadResult bundle is null.");
            return resultBundle;
        }

        StreamSyncFileParams syncFileParams = bundle.getParcelable("sync_file_params");

        service.onForegroundDownloadResult(syncFileParams);

        resultBundle.putBoolean("handle_msg_result", true);

        LogUtil.i(TAG, "onForegroundDownloadResult end. resultBundle = " + resultBundle.toString());

        return resultBundle;
    }

    /**
     * Forwards the progress of one upload with the same keys as onDownloadProgress.
     */
    private Bundle onUploadProgress(BaseStreamAgentService service, Bundle bundle, Account account) {
        LogUtil.i(TAG, "onUploadProgress start.");

        Bundle resultBundle = new Bundle();
        if (null == bundle) {
            return resultBundle;
        }

        StreamSyncFileParams syncFileParams = bundle.getParcelable("sync_file_params");
        long syncProgress = bundle.getLong("sync_progress");

        service.onUploadProgress(syncFileParams, syncProgress);

        resultBundle.putBoolean("handle_msg_result", true);

        LogUtil.i(TAG, "onUploadProgress end. resultBundle = " + resultBundle.toString());

        return resultBundle;
    }

    /**
     * Reports completion of a single upload and marks the reply handled.
     */
    private Bundle onUploadResult(BaseStreamAgentService service, Bundle bundle, Account account) {
        LogUtil.i(TAG, "onUploadResult start.");

        Bundle resultBundle = new Bundle();
        if (null == bundle) {
            return resultBundle;
        }

        StreamSyncFileParams syncFileParams = bundle.getParcelable("sync_file_params");

        service.onUploadResult(syncFileParams);

        resultBundle.putBoolean("handle_msg_result", true);

        LogUtil.i(TAG, "onUploadResult end. resultBundle = " + resultBundle.toString());

        return resultBundle;
    }

    /**
     * Returns no bundle; missing keys become false, false and 0 before reaching the service.
     */
    private void updateSyncState(BaseStreamAgentService service, Bundle bundle, Account account) {
        LogUtil.i(TAG, "updateSyncState start.");

        if (null == bundle) {
            return;
        }

        service.updateSyncState(bundle.getBoolean("upload_state"), bundle.getBoolean("download_state"),
                bundle.getInt("sync_result"));

        LogUtil.i(TAG, "updateSyncState end. ");
    }

    @Override
    protected void handleMessage(Message msg, AgentService service) {
        // Base handling runs first, so it sees every code, including the ones handled below.
        super.handleMessage(msg, service);
        // A service that is not a BaseStreamAgentService would fail at this cast; the null check
        // only covers a null service.
        BaseStreamAgentService bService = (BaseStreamAgentService) service;
        if (null == bService) {
            return;
        }
        Bundle bundle = msg.getData();
        // Without this loader, the Bundle could not find StreamSyncFileParams and Account when
        // unparcelling them.
        bundle.setClassLoader(StreamWorkHandler.class.getClassLoader());
        // Read once here and passed to every helper.
        Account account = bundle.getParcelable("account");
        Bundle resultBundle = new Bundle();
        // Code 59 leaves resultBundle as the empty bundle created above, since its handler
        // returns no bundle.
        switch (msg.what) {
            case 55:
                resultBundle.clear();
                resultBundle = getBatchDownloadFiles(bService, bundle, account);
                break;
            case 51:
                resultBundle.clear();
                resultBundle = getBatchUploadFiles(bService, bundle, account);
                break;
            case 58:
                resultBundle.clear();
                resultBundle = onBatchDownloadResults(bService, bundle, account);
                break;
            case 54:
                resultBundle.clear();
                resultBundle = onBatchUploadResults(bService, bundle, account);
                break;
            case 56:
                resultBundle.clear();
                resultBundle = onDownloadProgress(bService, bundle, account);
                break;
            case 57:
                resultBundle.clear();
                resultBundle = onDownloadResult(bService, bundle, account);
                break;
            case 52:
                resultBundle.clear();
                resultBundle = onUploadProgress(bService, bundle, account);
                break;
            case 53:
                resultBundle.clear();
                resultBundle = onUploadResult(bService, bundle, account);
                break;
            case 59:
                updateSyncState(bService, bundle, account);
                break;
            case 60:
                resultBundle = onForegroundDownloadProgress(bService, bundle, account);
                break;
            case 61:
                resultBundle = onForegroundDownloadResult(bService, bundle, account);
                break;
            default:
                break;
        }

        // For example, what 55 with arg1 1 replies with the batch list; an unknown code of 51 or
        // more with arg1 1 replies with an empty bundle, and codes below 51 get no reply from
        // here.
        int msgCode = msg.what;
        // arg1 == 1 表示调用方等待回复
        if (msgCode >= 51)
            if (msg.arg1 == 1) {
                // The reply goes to the Messenger in msg.replyTo and carries the same code as the
                // request.
                service.returnMsg(msg.replyTo, msgCode, resultBundle, false);
            }
    }
}
