/*
 * Pulls a paged item list from the cloud disk service and sends recovery or permanent-delete
 * requests for chosen entities. Results come back as response beans whose flags and error fields
 * callers inspect, rather than as exceptions. The public requestDiskList builds one result and
 * hands it to a private recursive overload, which posts each page and appends its items until the
 * server marks a page final. recoveryFiles and deleteForever both go through
 * recoveryAndDeleteFilesByBatch, which splits the list by a size from CloudDiskSettingManager,
 * calls recoveryAndDeleteFiles on each slice and stops at the first slice that fails. Every
 * request uses the header built by getCommonHeader.
 */
package com.nearme.clouddisk.manager.request;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.response.BaseResp;
import com.nearme.clouddisk.data.bean.response.PullRestoreDiskListResp;
import com.nearme.clouddisk.data.bean.response.RecoveryAndDeleteDirResp;
import com.nearme.clouddisk.db.CloudDiskOriginDbHelper;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class CloudDiskRestoreNetDataHelper {
    private static final String TAG = "CloudDiskRestoreNetDataHelper";

    /**
     * Never returns null. A negative page index yields a failed result with the client-fail code
     * and makes no network call. Otherwise the result holds the items collected across all pages,
     * and any exception that escapes the recursive helper is only logged, leaving the result as it
     * was at that point.
     */
    @NonNull
    public static PullRestoreDiskListResp.DataList requestDiskList(int pageIndex) {
        PullRestoreDiskListResp.DataList dataList = new PullRestoreDiskListResp.DataList();
        if (pageIndex < 0) {
            dataList.setRequestSuccessful(false);
            dataList.setErrCode(BaseResp.CODE_CLIENT_FAIL);
            return dataList;
        }
        LogUtil2.debug(TAG, "requestDiskList");
        PullRestoreDiskListResp.PullRestoreDiskListRequest request = new PullRestoreDiskListResp.PullRestoreDiskListRequest(pageIndex);
        try {
            // Building the URL inside the try means a failure in the URL factory is logged and not
            // thrown.
            String url = DefaultURLFactory.getInstance().get(76, 0, "cloud_disk");
            requestDiskList(dataList, request, getCommonHeader(), url);
            dataList.isRequestSuccessful();
        } catch (Exception e) {
            LogUtil2.error(TAG, Log.getStackTraceString(e));
        }
        return dataList;
    }

    /**
     * Posts one page and adds its items to dataList. The same request object is advanced by
     * incrementPageIndex, so each recursion asks for the next page: starting at 0, the calls fetch
     * pages 0, 1, 2 and so on until a page reports isFinal. The recursion depth grows by one per
     * page. A failure on any page marks the whole list failed, but items already added from
     * earlier pages stay in it.
     */
    private static void requestDiskList(@NonNull PullRestoreDiskListResp.DataList dataList, PullRestoreDiskListResp
            .PullRestoreDiskListRequest request, HashMap<String, String> header, String url) {
        Response response = null;
        try {
            response = HttpClientHelper.getInstance().post(header, url, request.toString());
            // A null or non-2xx response marks failure without setting an error code or message.
            if (response == null || !response.isSuccessful()) {
                dataList.setRequestSuccessful(false);
            } else {
                PullRestoreDiskListResp resp = CloudUtils.parseResponse(response, PullRestoreDiskListResp.class);
                if (resp != null && resp.isSuccessful()) {
                    PullRestoreDiskListResp.CloudRestoreListDataBean data = resp.getData();
                    // A successful reply with null data adds nothing and ends the paging without
                    // marking failure.
                    if (data != null) {
                        dataList.addDataList(data.getItemList());
                        if (!data.isFinal()) {
                            request.incrementPageIndex();
                            requestDiskList(dataList, request, header, url);
                        }
                    }
                } else {
                    dataList.setRequestSuccessful(false);
                    // Code and message are copied only when the body parsed, so an unparseable
                    // body leaves them unset.
                    if (resp != null) {
                        dataList.setErrCode(resp.getCode());
                        dataList.setErrMsg(resp.getErrMsg());
                    }
                }
            }
        } catch (CloudException | IllegalStateException e) {
            dataList.setRequestSuccessful(false);
            dataList.setErrCode(BaseResp.CODE_CLIENT_FAIL);
            LogUtil2.error(TAG, "requestDiskList failed. error = " + Log.getStackTraceString(e));
        } finally {
            // The finally runs only after the nested recursive call returns, so each page's
            // response stays open while the later pages are fetched.
            CloudUtils.closeQuietly(response);
        }
    }

    /**
     * Sends one request covering all the given entities: recovery when isDelete is false,
     * permanent deletion otherwise, each to its own URL. realSuccess is set true only when the
     * HTTP call succeeds, the body parses as successful and its data reports success. Other
     * outcomes record the error as text in errMsg.
     */
    private static RecoveryAndDeleteDirResp recoveryAndDeleteFiles(List<CloudFileEntity> entityList, boolean isDelete) {
        LogUtil2.debug(TAG, "recoveryAndDeleteFiles isDelete = " + isDelete);
        RecoveryAndDeleteDirResp resp = new RecoveryAndDeleteDirResp();
        // Null or empty input returns a fresh bean carrying only an error message, and no request
        // is sent.
        if (entityList == null || entityList.size() == 0) {
            resp.setErrMsg("error params");
            return resp;
        }
        ArrayList<RecoveryAndDeleteDirResp.RecoveryAndDeleteBean> beans = new ArrayList<>();
        // Each entity contributes only its id and its directory flag to the request.
        for (CloudFileEntity entity : entityList) {
            RecoveryAndDeleteDirResp.RecoveryAndDeleteBean requestBean = new RecoveryAndDeleteDirResp.RecoveryAndDeleteBean
                    (entity.getId(), entity.isDir());
            beans.add(requestBean);
        }

        RecoveryAndDeleteDirResp.CreateRequest request = new RecoveryAndDeleteDirResp.CreateRequest(beans, isDelete);
        Response response = null;
        try {
            String url;
            if (isDelete) {
                url = DefaultURLFactory.getInstance().get(78, 0, "cloud_disk");
            } else {
                url = DefaultURLFactory.getInstance().get(77, 0, "cloud_disk");
            }
            response = HttpClientHelper.getInstance().post(getCommonHeader(), url, request.toString());
            if (response != null) {
                if (response.isSuccessful()) {
                    // The parsed body replaces the local bean, so a body that fails to parse makes
                    // this method return null, which the batch loop treats as a failure.
                    resp = CloudUtils.parseResponse(response, RecoveryAndDeleteDirResp.class);
                    if (resp != null && resp.isSuccessful()) {
                        RecoveryAndDeleteDirResp.DataBean dataBean = resp.getData();
                        if (dataBean != null) {
                            if (dataBean.success) {
                                resp.setRealSuccess(true);
                                //如果不是彻底删除，则要存入数据库分类原始表中
                                if (!isDelete) {
                                    LogUtil2.debug(TAG, "removed sum=" + dataBean.removed);
                                    // The whole input list is stored, not just the number the
                                    // server reports as removed; removed is only logged.
                                    CloudDiskOriginDbHelper.getInstance().insertEntityList(entityList);
                                }
                            } else {
                                //如果请求失败
                                resp.setRealSuccess(false);
                                // The server's numeric error code is kept as text in errMsg.
                                resp.setErrMsg(String.valueOf(dataBean.errCode));
                            }
                        }
                    }
                } else {
                    // The HTTP status becomes the message, for example a 500 status gives the text
                    // 500.
                    resp.setErrMsg(String.valueOf(response.code()));
                }
            } else {
                resp.setErrMsg("response is null");
            }
        } catch (CloudException e) {
            LogUtil2.error(TAG, "recoveryAndDeleteFiles failed. error = " + Log.getStackTraceString(e));
            resp.setErrMsg(e.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
        }
        return resp;
    }

    //分批执行操作
    private static RecoveryAndDeleteDirResp recoveryAndDeleteFilesByBatch(List<CloudFileEntity> entityList, boolean isDelete) {
        // Null or empty input gets an error bean from BaseResp.createEmptyErrorResp, and nothing
        // is sent.
        if (entityList == null || entityList.isEmpty()) {
            RecoveryAndDeleteDirResp resp = new RecoveryAndDeleteDirResp();
            BaseResp.createEmptyErrorResp(resp);
            return resp;
        }
        int totalRemoved = 0;
        int totalSize = entityList.size();
        int batchSize;
        if (isDelete) {
            batchSize = CloudDiskSettingManager.getInstance().getBatchForceDeleteSize();
        } else {
            batchSize = CloudDiskSettingManager.getInstance().getBatchRecoverySize();
        }

        LogUtil2.debug(TAG, "recoveryAndDeleteFilesByBatch batch size = " + batchSize);
        // A list no larger than the batch size goes out as a single request, and that response is
        // returned as it is.
        if (totalSize <= batchSize) {
            return recoveryAndDeleteFiles(entityList, isDelete);
        } else {
            RecoveryAndDeleteDirResp resp = new RecoveryAndDeleteDirResp();
            // Full batches are sent first, then one remainder batch. For example, 25 entities with
            // a batch size of 10 give calls over index ranges 0 to 10 and 10 to 20, then one over
            // 20 to 25.
            int batchCount = totalSize / batchSize;
            for (int i = 0; i < batchCount; i++) {
                resp = recoveryAndDeleteFiles(entityList.subList(i * batchSize, (i + 1) * batchSize), isDelete);
                // Only recovery sums the server's removed counts; for deletion, totalRemoved stays
                // 0.
                if (resp != null && resp.isRealSuccess() && !isDelete) {
                    totalRemoved += resp.getData().removed;
                }
                // The first failed batch ends the loop and its response goes back to the caller.
                // Earlier batches have already been applied on the server, and for recovery their
                // entities are already in the origin table.
                if (resp == null || !resp.isRealSuccess()) {
                    LogUtil2.warning(TAG, "recoveryAndDeleteFilesByBatch failed at batch count = " + i);
                    return resp;
                }
            }
            // A failure in the remainder batch is not checked here; its response is simply
            // returned as the final result.
            if (totalSize % batchSize > 0) {
                resp = recoveryAndDeleteFiles(entityList.subList(batchCount * batchSize, totalSize), isDelete);
                if (resp != null && resp.isRealSuccess() && !isDelete) {
                    totalRemoved += resp.getData().removed;
                }
            }
            // On success, the last response carries the summed count. For example, recovery
            // batches reporting 10, 10 and 5 give 25. For deletion, this step overwrites removed
            // with 0.
            if (resp != null && resp.isRealSuccess()) {
                resp.getData().removed = totalRemoved;
            }
            return resp;
        }
    }

    /**
     * Recovers in batches using the recovery batch size. Each successful batch also stores its
     * entities in the origin table.
     */
    public static RecoveryAndDeleteDirResp recoveryFiles(List<CloudFileEntity> entityList) {
        LogUtil2.debug(TAG, "recoveryFiles");
        return recoveryAndDeleteFilesByBatch(entityList, false);
    }

    /**
     * Permanently deletes in batches using the force-delete batch size, and writes nothing to the
     * local table.
     */
    public static RecoveryAndDeleteDirResp deleteForever(List<CloudFileEntity> entityList) {
        LogUtil2.debug(TAG, "deleteForever");
        return recoveryAndDeleteFilesByBatch(entityList, true);
    }

    /**
     * Builds the non-encrypted header map from the app component. It is called once per request,
     * so each page and each batch gets a freshly built map.
     */
    private static HashMap<String, String> getCommonHeader() {
        return HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
    }

}
