/*
 * Turns a batch of picked files into upload rows in the transfer database on a worker thread.
 * Then, on the main thread, it flushes the transfer manager's buffer and reports the outcome
 * through the callback. fileList and uriList are read by the same index, so for paths outside
 * "/root/" uriList needs an entry for every file. The router message supplies the bucket. If it is
 * still missing after one two-second wait, nothing is inserted and the callback gets onFailed.
 */
package com.nearme.clouddisk.manager.task;

import com.nearme.clouddisk.util.CloudDiskConstants.TransferStatusType;
import com.nearme.clouddisk.util.CloudDiskConstants.TransferType;
import common.util.file.name.ExtensionHelper;
import text.LogHelper;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.contract.callback.IGetTransferCallBack;
import com.nearme.clouddisk.data.bean.RouterMsgBean;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.db.CloudDiskTransferManagerDbHelper;
import com.nearme.clouddisk.manager.common.UserMsgManager;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.module.filemanager.common.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 插入任务表中
 */
public class InsertAsncTask extends AsyncTask<String, Integer, List<CloudFileTransEntity>> {
    private static final String TAG = "InsertAsncTask";
    private List<File> fileList;
    private List<Uri> uriList;
    private String dirId;
    private IGetTransferCallBack callBack;
    private CloudTransferManager.OnOnTransferListener mUpListener;

    public InsertAsncTask(List<File> fileList, List<Uri> uriList, String dirId, IGetTransferCallBack callBack) {
        this.fileList = fileList;
        this.uriList = uriList;
        this.dirId = dirId;
        this.callBack = callBack;
    }

    @Override
    protected List<CloudFileTransEntity> doInBackground(String... strings) {
        List<CloudFileTransEntity> cloudList = new ArrayList<>();
        RouterMsgBean routerMsgBean = UserMsgManager.getInstance().getRouterMsg();
        if (null == routerMsgBean) {
            try {
                // The sleep blocks only the background thread and happens once; if it is
                // interrupted, the exception is logged and the second lookup is skipped.
                Thread.sleep(2000);
                routerMsgBean = UserMsgManager.getInstance().getRouterMsg();
            } catch (Exception e) {
                LogUtil2.error(TAG, Log.getStackTraceString(e));
            }
        }
        if (null == routerMsgBean) {
            return null;
        }
        String bucket = routerMsgBean.getBucket();
        LogHelper.logTagged(LogHelper.builder("dd="), dirId, TAG);
        for (int i = 0; i < fileList.size(); i++) {
            CloudFileTransEntity cloudEntity = new CloudFileTransEntity();
            String path = fileList.get(i).getAbsolutePath();
            cloudEntity.setTitle(ExtensionHelper.getFileName(path));
            // Paths under "/root/" drop the first five characters but keep the slash, e.g.
            // "/root/sdcard/a.jpg" becomes "/sdcard/a.jpg". Size and type come from the shortened
            // path and no uri is stored. The title was taken before trimming, and the file name is
            // the same either way.
            if (path.startsWith("/root/")) {
                path = path.substring(5);
                try {
                    File fi = new File(path);
                    cloudEntity.setSize(fi.length());
                    cloudEntity.setFileType(FileUtils.getFileType(fi));
                } catch (Exception e) {
                    LogUtil2.debug(TAG, LogHelper.builder("file is not exist==").append(Log.getStackTraceString(e)).toString());
                }
            } else {
                int fileType = FileUtils.getFileType(fileList.get(i));
                cloudEntity.setFileType(fileType);
                // Uri.EMPTY in uriList means the file has no content uri, so none is set on the
                // row.
                if (!uriList.get(i).equals(Uri.EMPTY)) {
                    cloudEntity.setUri(uriList.get(i));
                }
                cloudEntity.setSize(fileList.get(i).length());
            }
            cloudEntity.setLocalPath(path);
            cloudEntity.setPageId(dirId);
            cloudEntity.setBucket(bucket);
            cloudEntity.setCreateTime(System.currentTimeMillis());
            cloudEntity.setTransferType(TransferType.TYPE_UPLOAD);
            // Every row in the batch shares the same bucket and page id, and each starts as an
            // upload waiting to load.
            cloudEntity.setTransferStatus(TransferStatusType.WAIT_LOAD);
            cloudList.add(cloudEntity);
        }
        // All rows go in with one insert call. On success, the rows queried with arguments (0, 0)
        // are returned, and onPostExecute only checks that list for null.
        boolean isInsert = CloudDiskTransferManagerDbHelper.getInstance().InsertUPDatas(cloudList);
        LogUtil2.error("CloudTransferManager", LogHelper.builder("cc=").append(dirId).toString());
        if (isInsert) {
            return CloudDiskTransferManagerDbHelper.getInstance().queryDatasByStatus(0, 0);
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<CloudFileTransEntity> cloudList) {
        // postBuffer runs on every outcome before the callback. callBack is used unchecked and so
        // must be non-null, while the listener refresh is skipped when no listener is registered.
        CloudTransferManager.getInstance().postBuffer();
        mUpListener = CloudTransferManager.getInstance().getUplistener();

        if (cloudList != null) {
            callBack.onSuccess();
            if (mUpListener != null) {
                mUpListener.onRefreshData(CloudTransferManager.REFRESH_ALL);
            }
        } else {
            callBack.onFailed("data error");
        }
    }
}
