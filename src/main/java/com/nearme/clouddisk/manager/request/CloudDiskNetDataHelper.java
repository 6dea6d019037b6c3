/*
 * Runs the cloud-disk server calls and applies their results locally. Most public methods build a
 * request bean, post its JSON through HttpClientHelper with headers from getCommonHeader, parse
 * the okhttp Response into a response bean, and on success mirror the change through
 * CloudDiskLocalDataHelper or the transfer-table helper. Upload steps and the original-image
 * lookup retry by sleeping two seconds and recursing with a smaller retryCount; they write a
 * failure status once the count reaches zero. Delete and move split id lists into batches whose
 * sizes updateClientConfig stores in CloudDiskSettingManager. Paged listing and download-info
 * calls follow server offsets recursively into a result the caller supplies.
 */
package com.nearme.clouddisk.manager.request;

import com.nearme.clouddisk.util.CloudDiskConstants.TransferStatusType;
import com.nearme.clouddisk.util.CloudDiskConstants.TransferType;
import com.coloros.cloud.R;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.util.LogUtil2;
import com.google.gson.JsonObject;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.data.bean.response.ApplySpaceResp;
import com.nearme.clouddisk.data.bean.response.BaseResp;
import com.nearme.clouddisk.data.bean.response.ClientConfigResp;
import com.nearme.clouddisk.data.bean.response.CloudDiskThumbnailResponse;
import com.nearme.clouddisk.data.bean.response.CreateDirResp;
import com.nearme.clouddisk.data.bean.response.DeleteFileDirResp;
import com.nearme.clouddisk.data.bean.response.DownloadDirInfoResp;
import com.nearme.clouddisk.data.bean.response.DownloadFileInfoResp;
import com.nearme.clouddisk.data.bean.response.FileIsUpLoadResp;
import com.nearme.clouddisk.data.bean.response.GetAllRouteResp;
import com.nearme.clouddisk.data.bean.response.MoveFileDirResp;
import com.nearme.clouddisk.data.bean.response.PullDiskListResp;
import com.nearme.clouddisk.data.bean.response.RenameFileDirResp;
import com.nearme.clouddisk.data.bean.response.SaveSrcFileInfoResp;
import com.nearme.clouddisk.data.bean.response.ThumbSignatureResp;
import com.nearme.clouddisk.db.CloudDiskOriginDbHelper;
import com.nearme.clouddisk.db.CloudDiskTransferManagerDbHelper;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.util.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * Helper class for request net data and process response about clouddisk.
 */
public class CloudDiskNetDataHelper {

    /**
     * Tag passed to every LogUtil2 call in the class.
     */
    private static final String TAG = "CloudDiskNetDataHelper";

    /**
     * 申请上传空间
     */
    public static ApplySpaceResp applySpace(CloudFileTransEntity entity, boolean forceUpdate, int retryCount) {
        // A null entity ends the call at once: no request is sent, no transfer row is updated and
        // no retry runs.
        if (entity == null) {
            return null;
        }
        LogUtil2.debug(TAG, "ApplySpaceResp " + entity.getTitle() + "--retryCount=" + retryCount);

        ApplySpaceResp resp = null;
        // Retrieves the endpoint for the space request from DefaultURLFactory under the
        // "cloud_disk" module. The same lookup pattern, with a different numeric key, is used by
        // every call below.
        String httpUrl = DefaultURLFactory.getInstance().get(83, 0, "cloud_disk");
        JsonObject jsonObject = new JsonObject();
        // Asks for space in whole MiB using integer division plus one. For example, 500,000 bytes
        // gives 0 + 1 = 1, 3,145,728 bytes (exactly 3 MiB) gives 3 + 1 = 4, and 3,200,000 bytes
        // also gives 4. The request therefore never asks for less than 1.
        jsonObject.addProperty("spaceCount", entity.getSize() / (1024 * 1024) + 1);
        jsonObject.addProperty("module", "Drive");
        LogUtil2.debug(TAG, "ApplySpaceResp jsonObject=" + jsonObject.toString());
        Response httpResponse = null;
        try {
            // post can throw CloudException. Both catch blocks below send that case, and any later
            // failure, into the retry path.
            httpResponse = HttpClientHelper.getInstance().post(getCommonHeader(), httpUrl, jsonObject.toString());

            // Three outcomes follow. A 2xx response is parsed. An HTTP 500 is retried. Any other
            // status, or a null response, marks the task failed without a retry.
            if (httpResponse != null && httpResponse.isSuccessful()) {
                resp = CloudUtils.parseResponse(httpResponse, ApplySpaceResp.class);
                if (resp != null && resp.isSuccessful()) {
                    //如果有文件请求成功，就记录applyId
                    ApplySpaceResp.DataBean dataBean = resp.getData();
                    // The envelope can succeed while the server still refuses the space. Only
                    // applyResult true stores the returned applyId on the transfer row keyed by
                    // the entity's _id. Otherwise the row gets the apply-fail status, with a last
                    // argument that differs from the one used for request failures.
                    if (dataBean.isApplyResult()) {
                        LogUtil2.debug(TAG, "ApplySpaceResp file request success=" + entity.getTitle());
                        // forceUpdate is only passed through to the database helper. This method
                        // does not read it.
                        CloudDiskTransferManagerDbHelper.getInstance().updateApplyID(String.valueOf(entity.get_id()), String.valueOf(0), forceUpdate, dataBean.getApplyId());
                    } else {
                        LogUtil2.debug(TAG, "ApplySpaceResp file space failed, title =" + entity.getTitle());
                        CloudDiskTransferManagerDbHelper.getInstance().updateStatueByApplyFail(String.valueOf(entity.get_id()), String.valueOf(0),
                                String.valueOf(4), String.valueOf(1));
                        LogUtil2.debug(TAG, "ApplySpaceResp file space failed, resp=" + resp.toString());
                    }
                } else if (resp != null && resp.getCode() == 500) {
                    LogUtil2.debug(TAG, "ApplySpaceResp resp 500=" + resp.toString() + "----fileName=" + entity.getTitle());
                    resp = reApplySpace(entity, forceUpdate, retryCount);
                } else {
                    LogUtil2.debug(TAG, "ApplySpaceResp request space fail = " + entity.getTitle());
                    CloudDiskTransferManagerDbHelper.getInstance().updateStatueByApplyFail(String.valueOf(entity.get_id()), String.valueOf(0),
                            String.valueOf(4), String.valueOf(5));
                }
            } else if (httpResponse != null && httpResponse.code() == 500) {
                LogUtil2.debug(TAG, "ApplySpaceResp response 500=" + httpResponse.toString() + "----fileName=" + entity.getTitle());
                resp = reApplySpace(entity, forceUpdate, retryCount);
            } else {
                LogUtil2.debug(TAG, "ApplySpaceResp request  fail=" + entity.getTitle());
                CloudDiskTransferManagerDbHelper.getInstance().updateStatueByApplyFail(String.valueOf(entity.get_id()), String.valueOf(0),
                        String.valueOf(4), String.valueOf(5));
            }
            // Logged after the branching, so when a retry happened this line runs only after the
            // whole retry chain has returned.
            if (httpResponse != null) {
                LogUtil2.debug(TAG, "ApplySpaceResp response=" + httpResponse.toString() + "----fileName=" + entity.getTitle());
            }
        } catch (CloudException e) {
            LogUtil2.debug(TAG, "ApplySpaceResp request error fail=" + entity.getTitle());
            LogUtil2.error(TAG, "ApplySpaceResp failed. error = " + Log.getStackTraceString(e));
            resp = reApplySpace(entity, forceUpdate, retryCount);
        } catch (Exception e2) {
            LogUtil2.debug(TAG, "ApplySpaceResp request error fail2=" + entity.getTitle());
            LogUtil2.error(TAG, "ApplySpaceResp failed. error2 = " + Log.getStackTraceString(e2));

            resp = reApplySpace(entity, forceUpdate, retryCount);
        } finally {
            // The retry runs inside the try block. This response therefore stays open through the
            // two-second sleep and any nested attempts, and is closed only on the way out.
            CloudUtils.closeQuietly(httpResponse);
        }
        // Returns null when the request failed outright or the retries ran out. Otherwise it
        // returns the parsed bean, which may still report an unsuccessful code.
        return resp;
    }

    /**
     * 创建文件夹
     *
     * @param pageId  页面 ID
     * @param dirName 文件夹名称
     */
    public static @NonNull
    CreateDirResp createDir(String pageId, String dirName) {
        // This default bean is returned when either argument is empty. No request is sent in that
        // case, and realSuccess is never set.
        CreateDirResp createDirResp = new CreateDirResp();

        if (TextUtils.isEmpty(pageId)
                || TextUtils.isEmpty(dirName)) {
            return createDirResp;
        }

        // The request bean's toString output is used as the POST body, as with the other request
        // beans in this class.
        CreateDirResp.CreateDirRequest createDirRequest = new CreateDirResp.CreateDirRequest(pageId, dirName);
        LogUtil2.debug(TAG, "createDir pageId = " + pageId + "; dirName = " + dirName + "; requestBody = " + createDirRequest.toString());

        Response httpResponse = null;
        try {
            String httpUrl = DefaultURLFactory.getInstance().get(71, 0, "cloud_disk");
            httpResponse = HttpClientHelper.getInstance().post(getCommonHeader(), httpUrl, createDirRequest.toString());
            // On a null response or a non-2xx status, dealRespIsValidLogin writes a user-facing
            // message into createDirResp, which is then returned as is.
            boolean validLogin = dealRespIsValidLogin(httpResponse, createDirResp);
            if (!validLogin) {
                return createDirResp;
            }

            // The parsed bean replaces the default one and may be null. The null case is handled
            // after the finally block.
            createDirResp = CloudUtils.parseResponse(httpResponse, CreateDirResp.class);

            if (createDirResp != null && createDirResp.isSuccessful()) {
                CreateDirResp.DataBean data = createDirResp.getData();

                // isSuccessful checks the response envelope, while data.isSuccess checks the
                // operation itself. Only when both pass is realSuccess set and the folder inserted
                // locally with the server's global id, parent id and timestamps. Callers should
                // test isRealSuccess, not isSuccessful.
                if (data != null && data.isSuccess()) {
                    LogUtil2.debug(TAG, "createDir success : new ID = " + data.getGlobalId());
                    createDirResp.setRealSuccess(true);
                    CloudDiskLocalDataHelper.createDir(dirName, data.getParentId(), data.getGlobalId(), data.getCreateTime(), data.getUpdateTime());
                }
            }
        } catch (CloudException e) {
            // A CloudException thrown by post arrives before the reassignment, so the code is
            // written onto the default bean that was created at entry.
            createDirResp.setCode(BaseResp.CODE_CLIENT_FAIL);
            LogUtil2.error(TAG, "createDir failed. error = " + Log.getStackTraceString(e));
        } finally {
            CloudUtils.closeQuietly(httpResponse);
        }
        // A null parse result becomes a server-error bean, so every handled path returns a
        // non-null result.
        if (createDirResp == null) {
            createDirResp = new CreateDirResp();
            BaseResp.createServerErrorResp(createDirResp);
        }
        return createDirResp;
    }

    /**
     * Sends one delete request for the given ids. Ids are resolved against the origin database
     * first, and ids with no local row are left out of the request body. When none resolve, the
     * method returns a default bean without calling the server, and isRealSuccess stays unset.
     * After the server confirms, local removal uses the full globalIds list, not only the resolved
     * subset.
     */
    private static DeleteFileDirResp deleteFileDir(String pageId, List<String> globalIds) {
        LogUtil2.debug(TAG, "deleteFileDir pageId = " + pageId + ";  size = " + globalIds.size());
        DeleteFileDirResp deleteFileDirResp = new DeleteFileDirResp();
        List<CloudFileEntity> cloudFileEntityList = CloudDiskOriginDbHelper.getInstance().queryByIds(globalIds);
        if (CloudUtils.isEmpty(cloudFileEntityList)) {
            return deleteFileDirResp;
        }
        List<DeleteFileDirResp.DeleteFileDirRequest.DeleteListBean> bodyList = new ArrayList<>();
        for (CloudFileEntity entity : cloudFileEntityList) {
            // Each entry carries the server id and the directory flag taken from the local row.
            bodyList.add(new DeleteFileDirResp.DeleteFileDirRequest.DeleteListBean(entity.getId(), entity.isDir()));
        }

        DeleteFileDirResp.DeleteFileDirRequest req = new DeleteFileDirResp.DeleteFileDirRequest(bodyList);
        String bodyString = req.toString();

        Response httpResponse = null;
        try {
            String httpUrl = DefaultURLFactory.getInstance().get(75, 0, "cloud_disk");
            httpResponse = HttpClientHelper.getInstance().post(getCommonHeader(), httpUrl, bodyString);
            boolean validLogin = dealRespIsValidLogin(httpResponse, deleteFileDirResp);
            if (!validLogin) {
                return deleteFileDirResp;
            }

            deleteFileDirResp = CloudUtils.parseResponse(httpResponse, DeleteFileDirResp.class);

            if (deleteFileDirResp != null && deleteFileDirResp.isSuccessful()) {
                DeleteFileDirResp.DataBean data = deleteFileDirResp.getData();

                if (data != null && data.isSuccess()) {
                    deleteFileDirResp.setRealSuccess(true);
                    // Local rows are removed only after the server reports success, so a failed
                    // call leaves the local list unchanged.
                    CloudDiskLocalDataHelper.deleteFileDir(pageId, globalIds);
                }
            }
        } catch (CloudException e) {
            deleteFileDirResp.setCode(BaseResp.CODE_CLIENT_FAIL);
            LogUtil2.error(TAG, "deleteFileDir failed. error = " + Log.getStackTraceString(e));
        } finally {
            CloudUtils.closeQuietly(httpResponse);
        }
        if (deleteFileDirResp == null) {
            deleteFileDirResp = new DeleteFileDirResp();
            BaseResp.createServerErrorResp(deleteFileDirResp);
        }
        return deleteFileDirResp;
    }

    /**
     * Rejects an empty pageId and a null or empty id list with an empty-error bean. Otherwise it
     * sends the ids in sequential chunks of getBatchDeleteSize, and stops at the first chunk whose
     * response is not realSuccess. Chunks that already succeeded stay deleted on the server and
     * locally.
     */
    public static @NonNull
    DeleteFileDirResp deleteFileDirByBatch(String pageId, List<String> globalIds) {
        if (TextUtils.isEmpty(pageId)
                || null == globalIds
                || globalIds.isEmpty()) {
            DeleteFileDirResp emptyErrorResp = new DeleteFileDirResp();
            BaseResp.createEmptyErrorResp(emptyErrorResp);
            return emptyErrorResp;
        }

        int listSize = globalIds.size();
        // The batch size comes from the client configuration that updateClientConfig stores. The
        // division and modulo below need it to be positive.
        int batchSize = CloudDiskSettingManager.getInstance().getBatchDeleteSize();
        if (listSize <= batchSize) {
            // A list that fits in one batch goes straight to a single request.
            return deleteFileDir(pageId, globalIds);
        }

        DeleteFileDirResp deleteFileDirResp = new DeleteFileDirResp();
        // Full batches come first. For example, 25 ids with a batch size of 10 send [0,10) and
        // [10,20) here, and the 5 remaining ids are sent as [20,25) afterwards.
        for (int i = 0; i < listSize / batchSize; i++) {
            // subList returns a view backed by the caller's list, so that list must not be
            // structurally changed while the batches run.
            List<String> subGlobalIds = globalIds.subList(batchSize * i, batchSize * (i + 1));
            deleteFileDirResp = deleteFileDir(pageId, subGlobalIds);
            if (!deleteFileDirResp.isRealSuccess()) {
                LogUtil2.warning(TAG, "deleteFileDir failed at batch count = " + i);
                // 一批失败之后不再进行后续批量处理
                return deleteFileDirResp;
            }
        }

        // The remainder batch runs only when the size does not divide evenly. The returned bean is
        // the response of the last batch sent, not a merge of all of them.
        int extra = listSize % batchSize;
        if (extra > 0) {
            List<String> extraList = globalIds.subList(listSize / batchSize * batchSize, listSize);
            deleteFileDirResp = deleteFileDir(pageId, extraList);
        }
        return deleteFileDirResp;
    }

    /**
     * Collects global id to path pairs for the chosen folders and everything under them. The
     * folders' own entries are added from the origin database before the server expansion runs. A
     * null list yields an errMsg of "params error". A folder with no local row is missing from the
     * seed entries but is still included in the server request.
     */
    public static DownloadDirInfoResp.DataList downLoadDirInfo(List<DownloadDirInfoResp.DownloadDirReqVO> folderVOList, String useId, String path) {
        DownloadDirInfoResp.DataList dataList = new DownloadDirInfoResp.DataList();

        if (null == folderVOList) {
            dataList.setErrMsg("params error");
            return dataList;
        }

        LogUtil2.debug(TAG, "downLoadFileInfo");
        DownloadDirInfoResp.CreateRequest createRequest = new DownloadDirInfoResp.CreateRequest(folderVOList, useId);

        for (DownloadDirInfoResp.DownloadDirReqVO vo : folderVOList) {
            CloudFileEntity cloudFileEntity = CloudDiskOriginDbHelper.getInstance().queryById(vo.getDirId());
            if (null != cloudFileEntity) {
                String newPath;
                // Builds the path from the caller's prefix and the folder title. For example,
                // prefix "" with title "Photos" gives "/Photos", and prefix "a/b" gives
                // "/a/b/Photos".
                if (TextUtils.isEmpty(path)) {
                    newPath = "/" + cloudFileEntity.getTitle();
                } else {
                    newPath = "/" + path + "/" + cloudFileEntity.getTitle();
                }

                dataList.addInfos(cloudFileEntity.getId(), newPath);
            }
        }

        try {
            String url = DefaultURLFactory.getInstance().get(86, 0, "cloud_disk");
            // Starts the recursion at level 0. Network and parse failures inside the loop set
            // errMsg themselves. This catch handles a CloudException that escapes the loop.
            downloadDirInfoLoop(dataList, createRequest, getCommonHeader(), url, 0);
        } catch (CloudException e) {
            LogUtil2.error(TAG, "downLoadFileInfo error = " + Log.getStackTraceString(e));
            dataList.setErrMsg("ConnectServerException");
        }

        return dataList;
    }

    /**
     * Expands the requested roots into download tasks and collects them in the returned list.
     * folderPathMap must map every root id the server returns to the local folder that receives
     * that root's files. A null list yields an errMsg of "params error".
     */
    public static DownloadFileInfoResp.DataList downLoadFileInfo(List<DownloadFileInfoResp.DownloadFileReqVO> fileVOList, String useId, HashMap<String, String> folderPathMap) {
        DownloadFileInfoResp.DataList dataList = new DownloadFileInfoResp.DataList();

        if (null == fileVOList) {
            dataList.setErrMsg("params error");
            return dataList;
        }

        LogUtil2.debug(TAG, "downLoadFileInfo");
        DownloadFileInfoResp.CreateRequest createRequest = new DownloadFileInfoResp.CreateRequest(fileVOList, useId);
        try {
            String url = DefaultURLFactory.getInstance().get(87, 0, "cloud_disk");
            downloadFileInfoLoop(dataList, createRequest, getCommonHeader(), url, folderPathMap);
        } catch (CloudException e) {
            LogUtil2.error(TAG, "downLoadFileInfo error = " + Log.getStackTraceString(e));
            dataList.setErrMsg("ConnectServerException");
        }

        return dataList;
    }

    /**
     * Sends one request per level. Every returned directory entry is appended, and each root with
     * a positive nextOffset becomes one entry of a single follow-up request at the next level.
     * Recursion stops when no root has more entries, at the first failure, or once level exceeds
     * 20. So at most 21 requests are chained, and hitting the cap leaves a partial list with no
     * errMsg.
     */
    private static void downloadDirInfoLoop(DownloadDirInfoResp.DataList dataList,
            DownloadDirInfoResp.CreateRequest createRequest, HashMap<String, String> headerMap, String url, int level) throws CloudException {
        LogUtil2.debug(TAG, "downloadDirInfoLoop level = " + level + "; requestBody = " + createRequest.toString());

        if (level > 20) {
            LogUtil2.error(TAG, "downloadDirInfoLoop level too deep");
            return;
        }

        String useId = createRequest.getUseId();
        Response response = null;
        try {
            response = HttpClientHelper.getInstance().post(headerMap, url, createRequest.toString());

            // A null response or a non-2xx status records "response is null" in errMsg. An
            // unsuccessful or null parse result, just below, returns without setting errMsg.
            if (response == null || !response.isSuccessful()) {
                dataList.setErrMsg("response is null");
                return;
            }

            DownloadDirInfoResp downloadDirInfoResp = CloudUtils.parseResponse(response, DownloadDirInfoResp.class);

            if (downloadDirInfoResp == null || !downloadDirInfoResp.isSuccessful()) {
                return;
            }

            List<DownloadDirInfoResp.DownloadDirResp> downloadDirRespList = downloadDirInfoResp.getData();

            if (downloadDirRespList == null) {
                return;
            }

            List<DownloadDirInfoResp.DownloadDirReqVO> nextReqList = new ArrayList<>();

            for (DownloadDirInfoResp.DownloadDirResp downloadDirResp : downloadDirRespList) {

                // A positive nextOffset means the server has more entries under this root. They
                // are requested from that offset on the next level.
                if (downloadDirResp.getNextOffset() > 0) {
                    DownloadDirInfoResp.DownloadDirReqVO vo = new DownloadDirInfoResp.DownloadDirReqVO(downloadDirResp.getCurrentRoot(), downloadDirResp.getNextOffset());
                    nextReqList.add(vo);
                }

                List<DownloadDirInfoResp.DownloadDirVO> infoList = downloadDirResp.getDownloadDirVOList();

                // A root that only carries an offset, with no entry list, still gets its
                // continuation queued above.
                if (infoList == null) {
                    continue;
                }

                for (DownloadDirInfoResp.DownloadDirVO vo : infoList) {
                    dataList.addInfos(vo.getGlobalId(), vo.getPath());
                }
            }

            if (nextReqList.size() > 0) {
                // All continuations from this level are combined into one request, and the headers
                // are rebuilt for it.
                downloadDirInfoLoop(dataList, new DownloadDirInfoResp.CreateRequest(nextReqList, useId), getCommonHeader(), url, level + 1);
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "downloadDirInfoLoop() failed. error = " + e.getMessage());
            dataList.setErrMsg("ConnectServerException");
        } finally {
            CloudUtils.closeQuietly(response);
        }
    }

    /**
     * Follows the same offset paging as downloadDirInfoLoop and recurses while any root reports a
     * positive nextOffset, with no level counter. Each returned file becomes a download task in
     * the WAIT_LOAD state, whose pageId is the root it came from. A null response or a non-2xx
     * status sets errMsg; an unsuccessful body returns without one.
     */
    private static void downloadFileInfoLoop(DownloadFileInfoResp.DataList dataList,
            DownloadFileInfoResp.CreateRequest createRequest, HashMap<String, String> headerMap, String url, HashMap<String, String> folderPathMap) throws CloudException {
        String useId = createRequest.getUseId();
        Response response = null;
        try {
        response = HttpClientHelper.getInstance().post(headerMap, url, createRequest.toString());

        if (response == null || !response.isSuccessful()) {
            dataList.setErrMsg("response is null");
        } else {
            DownloadFileInfoResp downloadInfoResp = CloudUtils.parseResponse(response, DownloadFileInfoResp.class);
            if (downloadInfoResp == null || !downloadInfoResp.isSuccessful()) {
                CloudUtils.closeQuietly(response);
                return;
            }

            List<DownloadFileInfoResp.DownloadFileResp> downloadFileRespList = downloadInfoResp.getData();
            List<DownloadFileInfoResp.DownloadFileReqVO> nextReqList = new ArrayList<>();

            // Each item covers one root folder. Its files and its continuation offset are handled
            // independently of the other roots.
            for (DownloadFileInfoResp.DownloadFileResp downloadFileResp : downloadFileRespList) {
                String currentRoot = downloadFileResp.getCurrentRoot(); //根节点
                long nextOffset = downloadFileResp.getNextOffset();

                if (nextOffset > 0) {
                    DownloadFileInfoResp.DownloadFileReqVO vo = new DownloadFileInfoResp.DownloadFileReqVO(currentRoot, nextOffset);
                    nextReqList.add(vo);
                }

                List<DownloadFileInfoResp.DownloadFileRespVO> fileList = downloadFileResp.getFiles();

                for (DownloadFileInfoResp.DownloadFileRespVO vo : fileList) {
                    // Names that are "." or "..", or that contain '/', '\\' or the platform
                    // separator, are dropped. This keeps the joined local path a direct child of
                    // the root's folder.
                    if (!isPlainFileName(vo.getName())) {
                        LogUtil2.warning(TAG, "downloadFileInfoLoop skip file with invalid name");
                        continue;
                    }
                    CloudFileTransEntity entity = new CloudFileTransEntity();
                    entity.setTransferStatus(TransferStatusType.WAIT_LOAD);
                    entity.setTransferType(TransferType.TYPE_DOWNLOAD);
                    entity.setSize(vo.getSize());
                    entity.setTitle(vo.getName());
                    entity.setBucket(vo.getBucket());
                    entity.setMd5(vo.getFileMD5());
                    entity.setFileId(vo.getFileId());
                    entity.setFileType(vo.getFileType());
                    entity.setPageId(currentRoot);
                    // The local path joins the root's folder from folderPathMap with the file
                    // name. For example, a root mapped to "/sdcard/Download/Docs" and a file
                    // "a.pdf" give "/sdcard/Download/Docs/a.pdf".
                    entity.setLocalPath(folderPathMap.get(currentRoot)
                            + File.separator + vo.getName());
                    entity.setUri(Uri.EMPTY);
                    dataList.addTransEntity(entity);
                }
            }

            if (nextReqList.size() > 0) {
                // Continuations are merged into one request. The same folderPathMap is passed on,
                // so deeper pages resolve paths the same way.
                downloadFileInfoLoop(dataList, new DownloadFileInfoResp.CreateRequest(nextReqList, useId), getCommonHeader(), url, folderPathMap);
            }
        }
        } finally {
            CloudUtils.closeQuietly(response);
        }
    }

    /**
     * Returns false for ".", ".." and any name containing '/', '\\' or the platform separator
     * character. Every other name returns true, and so does null.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null) {
            return true;
        }
        return !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * 判断文件 MD5 值是否存在，即已经上传过
     */
    public static FileIsUpLoadResp fileIsUpLoad(CloudFileTransEntity entity, int retryCount) {
        // Asks the server whether a file with this MD5 was already uploaded, using the same retry
        // shape as applySpace. Failures here update tasks matched by MD5 and local path, not by
        // the entity's _id. The method returns the parsed bean on success, and null when the
        // request failed or the retries ran out.
        if (entity == null) {
            return null;
        }
        LogUtil2.debug(TAG, "fileIsUpLoad " + entity.getTitle() + "--retryCount=" + retryCount);

        // The request body carries only the file's MD5, so two local files with the same content
        // get the same answer.
        FileIsUpLoadResp.FileIsExistRequest req = new FileIsUpLoadResp.FileIsExistRequest(entity.getMd5());
        String requestBody = req.toString();

        FileIsUpLoadResp resp = null;
        Response httpResponse = null;
        try {
            String httpUrl = DefaultURLFactory.getInstance().get(82, 0, "cloud_disk");
            LogUtil2.debug(TAG, "FileIsUpLoadResp httpUrl=" + httpUrl);

            LogUtil2.debug(TAG, "FileIsUpLoadResp requestBody=" + requestBody);
            httpResponse = HttpClientHelper.getInstance().post(getCommonHeader(), httpUrl, requestBody);

            if (httpResponse != null && httpResponse.isSuccessful()) {
                resp = CloudUtils.parseResponse(httpResponse, FileIsUpLoadResp.class);
                // On success the bean is returned unchanged, and the caller reads the existence
                // result from its data.
                if (resp != null && resp.isSuccessful()) {
                    resp.getData();
                    LogUtil2.debug(TAG, "resp =" + resp);
                    LogUtil2.debug(TAG, "FileIsUpLoadResp file is upload =" + entity.getTitle());
                } else if (resp != null && resp.getCode() == 500) {
                    LogUtil2.debug(TAG, "FileIsUpLoadResp resp 500=" + resp.toString() + "----fileName=" + entity.getTitle());
                    resp = reFileIsUpLoad(entity, retryCount);
                } else {
                    LogUtil2.debug(TAG, "FileIsUpLoadResp file is upload fail=" + entity.getTitle());
                    // A non-500 body failure is final and writes the same upload-failed status and
                    // warning arguments as an exhausted retry.
                    CloudDiskTransferManagerDbHelper.getInstance().updateUploadingTasksStatusAndWarnTips(entity.getMd5(), entity.getLocalPath(), String.valueOf(0),
                            String.valueOf(4), String.valueOf(9), null);
                }
            } else if (httpResponse != null && httpResponse.code() == 500) {
                LogUtil2.debug(TAG, "FileIsUpLoadResp response 500=" + httpResponse.toString() + "----fileName=" + entity.getTitle());
                // HTTP 500, a 500 code in the body, and both catch blocks all retry with the same
                // remaining count.
                resp = reFileIsUpLoad(entity, retryCount);
            } else {
                LogUtil2.debug(TAG, "FileIsUpLoadResp file request fail=" + entity.getTitle());
                CloudDiskTransferManagerDbHelper.getInstance().updateUploadingTasksStatusAndWarnTips(entity.getMd5(), entity.getLocalPath(), String.valueOf(0),
                        String.valueOf(4), String.valueOf(9), null);
            }
            if (httpResponse != null) {
                LogUtil2.debug(TAG, "FileIsUpLoadResp response=" + httpResponse.toString() + "----fileName=" + entity.getTitle());
            }
        } catch (CloudException e) {
            LogUtil2.debug(TAG, "FileIsUpLoadResp file request error fail=" + entity.getTitle());
            LogUtil2.error(TAG, "FileIsUpLoadResp  failed. error = " + Log.getStackTraceString(e));
            resp = reFileIsUpLoad(entity, retryCount);
        } catch (Exception e2) {
            LogUtil2.debug(TAG, "FileIsUpLoadResp file request error fail2=" + entity.getTitle());
            LogUtil2.error(TAG, "FileIsUpLoadResp  failed. error2 = " + Log.getStackTraceString(e2));
            resp = reFileIsUpLoad(entity, retryCount);
        } finally {
            CloudUtils.closeQuietly(httpResponse);
        }
        return resp;
    }

    /**
     * Fetches route data once with an empty body and no retry. It returns the data bean, or null
     * on a failed status, an unsuccessful body or a CloudException.
     */
    public static GetAllRouteResp.DataBean getAllRoute() {
        GetAllRouteResp.DataBean result = null;
        Response response = null;
        try {
            String httpUrl = DefaultURLFactory.getInstance().get(79, 0, "cloud_disk");
            response = HttpClientHelper.getInstance().post(getCommonHeader(), httpUrl, "");
            // Re-sign-in is off, so a 403 is only logged. No response bean is passed, so no error
            // message is recorded.
            if (!dealRespIsValidLogin(response, null, false)) {
                LogUtil2.warning(TAG, "getAllRoute failed : code = " + ((null != response) ? response.code() : "null") + "; url = " + httpUrl);
                return result;
            }

            GetAllRouteResp resp = CloudUtils.parseResponse(response, GetAllRouteResp.class);
            if (resp != null && resp.isSuccessful()) {
                result = resp.getData();
            }
        } catch (CloudException e) {
            LogUtil2.error(TAG, "getAllRoute failed. error = " + Log.getStackTraceString(e));
        } finally {
            CloudUtils.closeQuietly(response);
        }
        return result;

    }

    /**
     * 获取偏好配置
     */
    public static void updateClientConfig() {
        // Fetches the client configuration and copies its refresh interval and batch sizes into
        // CloudDiskSettingManager. The batch sizes are the ones deleteFileDirByBatch and
        // moveFileDirByBatch read. Settings and the last-update time are written only when the
        // response carries a non-null config. On any failure the previous values stay in place.
        Response response = null;
        try {
            String httpUrl = DefaultURLFactory.getInstance().get(81, 0, "cloud_disk");
            response = HttpClientHelper.getInstance().post(getCommonHeader(), httpUrl, "");

            boolean validLogin = dealRespIsValidLogin(response, null);
            if (!validLogin) {
                if (response != null) {
                    LogUtil2.warning(TAG, "updateClientConfig failed : code = " + response.code() + "; url = " + httpUrl);
                }
                return;
            }
            // dealRespIsValidLogin has already returned true, which it does only for a 2xx
            // response, so this condition holds at this point.
            if (response.isSuccessful()) {
                ClientConfigResp clientConfigResp = CloudUtils.parseResponse(response, ClientConfigResp.class);

                if (clientConfigResp != null && clientConfigResp.isSuccessful()) {
                    ClientConfigResp.ClientConfig clientConfig = clientConfigResp.getData();
                    if (null != clientConfig) {
                        // The timestamp is written before the individual values, and only when a
                        // config object came back.
                        CloudDiskSettingManager.getInstance().setConfigLastUpdateTime(System.currentTimeMillis());
                        CloudDiskSettingManager.getInstance().setRequestNetInterval(clientConfig.getRequestRefreshInterval());
                        CloudDiskSettingManager.getInstance().setBatchDeleteSize(clientConfig.getBatchDeleteSize());
                        CloudDiskSettingManager.getInstance().setBatchRecoverySize(clientConfig.getBatchRecoverySize());
                        CloudDiskSettingManager.getInstance().setBatchForceDeleteSize(clientConfig.getBatchForceDeleteSize());
                        CloudDiskSettingManager.getInstance().setBatchShiftSize(clientConfig.getBatchShiftSize());
                    }
                }
            }
        } catch (CloudException e) {
            LogUtil2.error(TAG, "updateClientConfig failed. error = " + Log.getStackTraceString(e));
        } finally {
            CloudUtils.closeQuietly(response);
        }
    }

    /**
     * Builds the header map anew on every call from the application component. Each request
     * method, and each recursion level of the paged loops, fetches its own copy.
     */
    private static HashMap<String, String> getCommonHeader() {
        return HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
    }

    /**
     * Fetches a signature string once with an empty body and no retry. It returns null on a failed
     * status, an unsuccessful body or a CloudException.
     */
    public static String getSignature() {
        String result = null;
        Response response = null;
        try {
            String httpUrl = DefaultURLFactory.getInstance().get(80, 0, "cloud_disk");
            response = HttpClientHelper.getInstance().post(getCommonHeader(), httpUrl, "");
            if (!dealRespIsValidLogin(response, null, false)) {
                LogUtil2.warning(TAG, "getSignature failed : code = " + ((null != response) ? response.code() : "null") + "; url = " + httpUrl);
                return result;
            }

            ThumbSignatureResp resp = CloudUtils.parseResponse(response, ThumbSignatureResp.class);
            if (resp != null && resp.isSuccessful()) {
                result = resp.getData();
            }
        } catch (CloudException e) {
            LogUtil2.error(TAG, "getSignature failed. error = " + Log.getStackTraceString(e));
        } finally {
            CloudUtils.closeQuietly(response);
        }
        return result;
    }

    /**
     * Looks up the file behind innerPathkey and records the first returned item's MD5 and size on
     * the entity and on its transfer row, together with a new uniqueId. A null parse, a non-2xx
     * status, a null response and a CloudException are all retried through reOriginImageInfo. A
     * parsed response with empty data is returned as is, with no retry and no database change.
     */
    public static CloudDiskThumbnailResponse getOriginImageInfo(CloudFileTransEntity entity, String innerPathkey, int retryCount) {
        CloudDiskThumbnailResponse thumbnailResponse = null;
        Response response = null;
        try {
            // Builds headers directly with the same call that getCommonHeader wraps. The endpoint
            // below is looked up without the "cloud_disk" module.
            HashMap<String, String> headerMap = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
            String httpUrl = DefaultURLFactory.getInstance().get(212, 0, null);
            String content = new CloudDiskThumbnailResponse.ThumbnailResponseRequest(innerPathkey).getContent();

            response = HttpClientHelper.getInstance().post(headerMap, httpUrl, content);

            if (response != null && response.isSuccessful()) {
                thumbnailResponse = CloudUtils.parseResponse(response, CloudDiskThumbnailResponse.class);
                if (thumbnailResponse == null) {
                    thumbnailResponse = reOriginImageInfo(entity, innerPathkey, retryCount);
                } else if (thumbnailResponse.getData() != null && thumbnailResponse.getData().size() > 0) {
                    LogUtil2.debug(TAG, "fileId response code:" + response.code());
                    //用 MD5 追加当前时间生成唯一ID
                    String uniqueId = com.coloros.cloud.util.CloudUtils.md5Hex(thumbnailResponse.getData().get(0).getMd5() + System.currentTimeMillis());
                    entity.setUniqueId(uniqueId);
                    entity.setMd5(thumbnailResponse.getData().get(0).getMd5());
                    // The transfer row is matched by the entity's _id and receives the MD5, the
                    // new uniqueId and the server-reported size, so it agrees with the fields just
                    // set on the entity.
                    CloudDiskTransferManagerDbHelper.getInstance().updateMD5By_ID(thumbnailResponse.getData().get(0).getMd5(),
                            entity.get_id(), uniqueId, thumbnailResponse.getData().get(0).getSize());
                }
            } else if (response != null) {
                LogUtil2.error(TAG, "fileId response code:" + response.code());
                thumbnailResponse = reOriginImageInfo(entity, innerPathkey, retryCount);
            } else {
                LogUtil2.error(TAG, "fileId response is null");
                thumbnailResponse = reOriginImageInfo(entity, innerPathkey, retryCount);
            }
        } catch (CloudException e) {
            LogUtil2.error(TAG, "getOriginImageInfo e=" + e);
            thumbnailResponse = reOriginImageInfo(entity, innerPathkey, retryCount);
        } finally {
            CloudUtils.closeQuietly(response);
        }
        return thumbnailResponse;
    }

    /**
     * Sends one move request for the given ids into toPageId, in the same way deleteFileDir works.
     * Ids are resolved through the origin database, unresolved ids are left out, and no request is
     * sent when none resolve. After the server confirms, the local move receives the full id list
     * and the server data bean.
     */
    private static @NonNull
    MoveFileDirResp moveFileDir(List<String> globalIds, String fromPageId, String toPageId) {
        LogUtil2.debug(TAG, "moveFileDir from " + fromPageId + "; to " + toPageId + "; size = " + globalIds.size());
        MoveFileDirResp resp = new MoveFileDirResp();
        List<CloudFileEntity> entities = CloudDiskOriginDbHelper.getInstance().queryByIds(globalIds);

        if (CloudUtils.isEmpty(entities)) {
            return resp;
        }

        List<MoveFileDirResp.MoveFileDirRequest.DriveOperateVO> idsList = new ArrayList<>();

        for (CloudFileEntity entity : entities) {
            idsList.add(new MoveFileDirResp.MoveFileDirRequest.DriveOperateVO(entity.getId(), entity.isDir()));
        }
        // Only the destination page and the resolved id and directory pairs are sent. fromPageId
        // is used only for the local update.
        MoveFileDirResp.MoveFileDirRequest req = new MoveFileDirResp.MoveFileDirRequest(toPageId, idsList);

        Response response = null;
        try {
            String httpUrl = DefaultURLFactory.getInstance().get(74, 0, "cloud_disk");
            response = HttpClientHelper.getInstance().post(getCommonHeader(), httpUrl, req.toString());

            // On failure the error message is written into the default bean created at entry,
            // which is then returned.
            boolean validLogin = dealRespIsValidLogin(response, resp);
            if (!validLogin) {
                return resp;
            }

            resp = CloudUtils.parseResponse(response, MoveFileDirResp.class);

            if (resp != null && resp.isSuccessful()) {
                MoveFileDirResp.DataBean data = resp.getData();

                if (data != null && data.isSuccess()) {
                    // realSuccess and the local move happen only when both the envelope and the
                    // data report success.
                    resp.setRealSuccess(true);
                    CloudDiskLocalDataHelper.moveFileDir(globalIds, fromPageId, toPageId, data);
                }
            }
        } catch (CloudException e) {
            resp.setCode(BaseResp.CODE_CLIENT_FAIL);
            LogUtil2.error(TAG, "moveFileDir failed. error = " + Log.getStackTraceString(e));
        } finally {
            CloudUtils.closeQuietly(response);
        }

        // A null parse result becomes a server-error bean, so callers never receive null.
        if (resp == null) {
            resp = new MoveFileDirResp();
            BaseResp.createServerErrorResp(resp);
        }
        return resp;
    }

    /**
     * Rejects an empty source or destination page and a null or empty id list with an empty-error
     * bean. Otherwise it moves the ids in chunks of getBatchShiftSize, and stops at the first
     * chunk that is not realSuccess. Earlier chunks stay moved on the server and locally. The
     * batch size must be positive.
     */
    public static @NonNull
    MoveFileDirResp moveFileDirByBatch(List<String> globalIds, String fromPageId, String toPageId) {
        if (TextUtils.isEmpty(fromPageId)
                || TextUtils.isEmpty(toPageId)
                || null == globalIds
                || globalIds.isEmpty()) {
            MoveFileDirResp emptyErrorResp = new MoveFileDirResp();
            BaseResp.createEmptyErrorResp(emptyErrorResp);
            return emptyErrorResp;
        }

        int listSize = globalIds.size();
        int batchSize = CloudDiskSettingManager.getInstance().getBatchShiftSize();
        if (listSize <= batchSize) {
            return moveFileDir(globalIds, fromPageId, toPageId);
        }

        MoveFileDirResp shiftFileDirResp = new MoveFileDirResp();
        // For example, 23 ids with a batch size of 10 send [0,10) and [10,20) here, and then
        // [20,23) as the remainder.
        for (int i = 0; i < listSize / batchSize; i++) {
            List<String> subGlobalIds = globalIds.subList(batchSize * i, batchSize * (i + 1));
            shiftFileDirResp = moveFileDir(subGlobalIds, fromPageId, toPageId);
            if (!shiftFileDirResp.isRealSuccess()) {
                LogUtil2.warning(TAG, "moveFileDir failed at batch count = " + i);
                // 一批失败之后不再进行后续批量处理
                return shiftFileDirResp;
            }
        }

        int extra = listSize % batchSize;
        if (extra > 0) {
            List<String> extraList = globalIds.subList(listSize / batchSize * batchSize, listSize);
            shiftFileDirResp = moveFileDir(extraList, fromPageId, toPageId);
        }
        // Returns the response of the last chunk sent.
        return shiftFileDirResp;
    }

    /**
     * Runs one retry step for applySpace. With retryCount above zero it sleeps two seconds and
     * calls applySpace with the count reduced by one; at zero it marks the row apply-failed and
     * returns null. For example, starting at 2 gives at most three attempts and four seconds of
     * sleep. An interrupted sleep is caught and returns null without writing a status.
     */
    private static ApplySpaceResp reApplySpace(CloudFileTransEntity entity, boolean forceUpdate, int retryCount) {
        if (entity == null) {
            return null;
        }
        ApplySpaceResp applySpaceResp = null;
        try {
            LogUtil2.debug(TAG, "reApplySpace run retryCount + " + retryCount + "---fileName" + entity.getTitle());
            if (retryCount > 0) {
                Thread.sleep(2000); // sleep 2s retry
                applySpaceResp = applySpace(entity, forceUpdate, retryCount - 1);
            } else {
                CloudDiskTransferManagerDbHelper.getInstance().updateStatueByApplyFail(String.valueOf(entity.get_id()), String.valueOf(0),
                        String.valueOf(4), String.valueOf(5));
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "reApplySpace sleep 2s error=" + Log.getStackTraceString(e));
        }

        return applySpaceResp;
    }

    /**
     * Runs one retry step for getOriginImageInfo: it sleeps two seconds and calls it again with
     * one fewer retry. When the count is already zero it returns null and writes no database
     * status, unlike the upload retry helpers.
     */
    private static CloudDiskThumbnailResponse reOriginImageInfo(CloudFileTransEntity entity, String innerPathkey, int retryCount) {
        CloudDiskThumbnailResponse thumbnailResponse = null;
        try {
            LogUtil2.debug(TAG, "reOriginImageInfo retryCount + " + retryCount + "---globalid" + innerPathkey);
            if (retryCount > 0) {
                Thread.sleep(2000); // sleep 2s retry
                thumbnailResponse = getOriginImageInfo(entity, innerPathkey, retryCount - 1);
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "reOriginImageInfo sleep 2s error=" + Log.getStackTraceString(e));
        }

        return thumbnailResponse;
    }

    /**
     * Renames a file or a folder. The endpoint key is 72 for folders and 73 for files, and the
     * request bean is chosen to match. The local row is renamed only after both the envelope and
     * the data report success, using the server's update time. A null entity returns a default
     * bean, and a null parse result becomes a server-error bean, so the result is never null.
     */
    @NonNull
    public static RenameFileDirResp renameFileOrDir(CloudFileEntity entity, String newName) {
        RenameFileDirResp renameFileDirResp = new RenameFileDirResp();
        if (entity == null) {
            return renameFileDirResp;
        }

        String requestBody;
        int customId;
        if (entity.isDir()) {
            customId = 72;
            RenameFileDirResp.RenameDirRequest renameDirRequest =
                    new RenameFileDirResp.RenameDirRequest(entity.getPageId(), entity.getId(), newName);
            requestBody = renameDirRequest.toString();
        } else {
            customId = 73;
            RenameFileDirResp.RenameFileRequest renameFileRequest =
                    new RenameFileDirResp.RenameFileRequest(entity.getPageId(), entity.getId(), newName);
            requestBody = renameFileRequest.toString();
        }

        // The logged body includes the new name and the ids chosen above.
        LogUtil2.debug(TAG, "renameFileOrDir requestBody = " + requestBody);
        Response response = null;
        try {
            String httpUrl = DefaultURLFactory.getInstance().get(customId, 0, "cloud_disk");
            response = HttpClientHelper.getInstance().post(getCommonHeader(), httpUrl, requestBody);
            boolean validLogin = dealRespIsValidLogin(response, renameFileDirResp);
            if (!validLogin) {
                return renameFileDirResp;
            }

            renameFileDirResp = CloudUtils.parseResponse(response, RenameFileDirResp.class);

            if (renameFileDirResp != null && renameFileDirResp.isSuccessful()) {
                RenameFileDirResp.DataBean data = renameFileDirResp.getData();

                if (data != null && data.isSuccess()) {
                    renameFileDirResp.setRealSuccess(true);
                    CloudDiskLocalDataHelper.renameFileDir(entity, newName, data.getUpdateTime());
                }
            }
        } catch (CloudException e) {
            renameFileDirResp.setCode(BaseResp.CODE_CLIENT_FAIL);
            LogUtil2.error(TAG, "renameFileOrDir failed. error = " + Log.getStackTraceString(e));
        } finally {
            CloudUtils.closeQuietly(response);
        }

        if (renameFileDirResp == null) {
            renameFileDirResp = new RenameFileDirResp();
            BaseResp.createServerErrorResp(renameFileDirResp);
        }
        return renameFileDirResp;
    }

    /**
     * Fetches every page of a folder listing and merges it into the local database. An empty
     * pageId fails with CODE_CLIENT_FAIL and sends no request. When paging succeeds but the origin
     * database reports dirty, the fetched items are discarded and CODE_CLIENT_DATA_DIRTY is
     * returned instead. A clean fetch is written locally, and the returned list is then reread
     * from the local database.
     */
    public static @NonNull
    PullDiskListResp.DataList requestDiskList(String pageId) {
        PullDiskListResp.DataList result = new PullDiskListResp.DataList();

        if (TextUtils.isEmpty(pageId)) {
            result.setRealSuccess(false);
            result.setErrCode(BaseResp.CODE_CLIENT_FAIL);
            return result;
        }

        LogUtil2.debug(TAG, "requestDiskList pageId = " + pageId);
        // The request starts from the first page at offset zero. The private overload changes this
        // same object in place as it pages.
        PullDiskListResp.PullDiskListRequest req = new PullDiskListResp.PullDiskListRequest(pageId, 0, true, 0L);

        try {
            String url = DefaultURLFactory.getInstance().get(70, 0, "cloud_disk");
            // The dirty flag is cleared before paging. It is read again after the last page, so
            // the check only covers what happened during this fetch.
            CloudDiskOriginDbHelper.getInstance().setDirty(false);
            requestDiskList(result, req, getCommonHeader(), url);

            if (result.isRealSuccess()) {
                if (CloudDiskOriginDbHelper.getInstance().isDirty()) {
                    result.setRealSuccess(false);
                    result.setErrCode(BaseResp.CODE_CLIENT_DATA_DIRTY);
                } else {
                    // The page items are merged first, and the list is then reread from the local
                    // database. The caller therefore gets stored rows, not the raw page items.
                    CloudDiskLocalDataHelper.updateDiskList(pageId, result.getDataList());
                    List<CloudFileEntity> dirList = CloudDiskLocalDataHelper.requestDiskList(pageId);
                    result.setDataList(dirList);
                }
            }
        } catch (Exception e) {
            result.setRealSuccess(false);
            result.setErrCode(BaseResp.CODE_CLIENT_FAIL);
            LogUtil2.error(TAG, Log.getStackTraceString(e));
        }

        return result;
    }

    /**
     * Fetches one page, appends its items to result, and recurses with the same request object
     * updated to the next offset, page index and directory flag. This continues until the server
     * marks the data final or sends no page info. A failed status, a failed body or a
     * CloudException sets realSuccess to false. A successful body with null data stops the paging
     * and leaves result as it is.
     */
    private static void requestDiskList(@NonNull PullDiskListResp.DataList result, PullDiskListResp.PullDiskListRequest req, HashMap<String, String> headerMap, String url) {
        LogUtil2.verbose(TAG, "requestDiskList start dataList size = " + (result.getDataList() == null ? "null" : result.getDataList().size()));
        Response response = null;
        try {
            response = HttpClientHelper.getInstance().post(headerMap, url, req.toString());
            // No response bean is passed, so a failed status only clears realSuccess and leaves
            // errCode and errMsg unset.
            boolean validLogin = dealRespIsValidLogin(response, null);
            if (!validLogin) {
                result.setRealSuccess(false);
                return;
            }

            PullDiskListResp resp = CloudUtils.parseResponse(response, PullDiskListResp.class);
            if (resp != null && resp.isSuccessful()) {
                PullDiskListResp.CloudListDataBean data = resp.getData();
                if (data == null) {
                    return;
                }
                result.addDataList(data.getItemList());

                PullDiskListResp.CloudListDataBean.Page page = data.getPage();

                // The request is mutated, not copied, so after the recursion it describes the last
                // page that was requested.
                if (!data.isFinal() && page != null) {
                    req.setInquiryIsDir(page.isNextInquiryIsDir());
                    req.setOffset(page.getNextOffset());
                    req.incrementPageIndex();
                    requestDiskList(result, req, headerMap, url);
                }
            } else {
                // The server's code and message are copied only when a body was parsed. A null
                // parse result just clears realSuccess.
                result.setRealSuccess(false);
                if (resp != null) {
                    result.setErrCode(resp.getCode());
                    result.setErrMsg(resp.getErrMsg());
                }
            }
        } catch (CloudException e) {
            result.setRealSuccess(false);
            result.setErrCode(BaseResp.CODE_CLIENT_FAIL);
            LogUtil2.error(TAG, "requestDiskList failed. error = " + Log.getStackTraceString(e));
        } finally {
            LogUtil2.verbose(TAG, "requestDiskList end dataList size = " + (result.getDataList() == null ? "null" : result.getDataList().size()));
            CloudUtils.closeQuietly(response);
        }
    }

    /**
     * Save source file info.
     *
     * @return List of SaveSrcFileInfoResp.
     */
    public static List<SaveSrcFileInfoResp> saveSrcFileInfo(List<SaveSrcFileInfoResp.CreateRequest> reqList, List<CloudFileTransEntity> entities, int retryCount) {
        // Pairs reqList and entities by index, so both lists must be the same length and in the
        // same order. Each request is sent with its entity's MD5, local path and _id. A null
        // per-item result is replaced by an empty bean, so the returned list has one entry per
        // request, each with its entity attached. A null or empty reqList returns null.
        if (reqList != null && reqList.size() > 0) {
            List<SaveSrcFileInfoResp> resultList = new ArrayList<>();
            for (int i = 0; i < reqList.size(); i++) {
                SaveSrcFileInfoResp resp = saveSrcFileInfo(reqList.get(i), entities.get(i).getMd5(),
                        entities.get(i).getLocalPath(), String.valueOf(entities.get(i).get_id()), retryCount);
                if (resp == null) {
                    resp = new SaveSrcFileInfoResp();
                }
                resp.setEntity(entities.get(i));
                resultList.add(resp);
            }
            return resultList;
        } else {
            return null;
        }
    }

    /**
     * Saves one uploaded file's source info with the same retry shape as applySpace. On success
     * the transfer row identified by updateID is updated with the server's global id, update time
     * and file name. Illegal-directory, illegal-name and duplicate-name codes are final: each
     * writes its own warning code together with the server's message. Other body failures and
     * non-500 HTTP failures mark the upload failed. A 500, either as HTTP status or in the body,
     * and exceptions are retried.
     */
    private static SaveSrcFileInfoResp saveSrcFileInfo(SaveSrcFileInfoResp.CreateRequest req, String md5, String localPath, String updateID, int retryCount) {
        if (req == null) {
            return null;
        }
        LogUtil2.debug(TAG, "saveSrcFileInfo" + localPath);

        SaveSrcFileInfoResp resp = null;
        Response httpResponse = null;
        try {
            String httpUrl = DefaultURLFactory.getInstance().get(85, 0, "cloud_disk");
            LogUtil2.debug(TAG, "saveSrcFileInfo" + req.toString());
            String requestBody = req.toString();
            httpResponse = HttpClientHelper.getInstance().post(getCommonHeader(), httpUrl, requestBody);

            if (httpResponse != null && httpResponse.isSuccessful()) {
                resp = CloudUtils.parseResponse(httpResponse, SaveSrcFileInfoResp.class);
                if (resp != null && resp.isSuccessful()) {
                    SaveSrcFileInfoResp.DataBean dataBean = resp.getData();

                    if (dataBean != null) {
                        LogUtil2.debug(TAG, "saveSrcFileInfo success=" + dataBean.getFileName());
                        // The database update runs inside the log message concatenation, so it
                        // executes whether or not debug output is enabled.
                        LogUtil2.debug(TAG, "SaveSrcFileInfoResp saveStatus "
                                + CloudDiskTransferManagerDbHelper.getInstance().updateEntity(dataBean.getGlobalId(), dataBean.getUpdateTime(), updateID, dataBean.getFileName(), 0)
                                + "---" + dataBean.getFileName());
                    }
                } else if (resp != null && resp.getCode() == 500) {
                    LogUtil2.debug(TAG, "saveSrcFileInfo resp 500=" + resp.toString() + "----localPath=" + localPath);
                    resp = reSaveSrcFileInfo(req, md5, localPath, retryCount, updateID);
                } else if (resp != null && resp.getCode() == BaseResp.CODE_ILLEGAL_DIR) {
                    LogUtil2.debug(TAG, "saveSrcFileInfo  save fail =" + localPath);
                    CloudDiskTransferManagerDbHelper.getInstance().updateStatusAndSaveWarnTips(md5, localPath, String.valueOf(0),
                            String.valueOf(2),
                            String.valueOf(4), String.valueOf(13), resp.getErrMsg(), null);
                } else if (resp != null && resp.getCode() == BaseResp.CODE_INPUT_ILLEGAL_NAME) {
                    LogUtil2.debug(TAG, "saveSrcFileInfo  save fail =" + localPath);
                    CloudDiskTransferManagerDbHelper.getInstance().updateStatusAndSaveWarnTips(md5, localPath,
                            String.valueOf(0), String.valueOf(2),
                            String.valueOf(4), String.valueOf(14), resp.getErrMsg(), null);
                } else if (resp != null && resp.getCode() == BaseResp.CODE_DUPLICATION_FILE_NAME) {
                    LogUtil2.debug(TAG, "saveSrcFileInfo  save fail =" + localPath);
                    CloudDiskTransferManagerDbHelper.getInstance().updateStatusAndSaveWarnTips(md5, localPath,
                            String.valueOf(0), String.valueOf(2),
                            String.valueOf(4), String.valueOf(15), resp.getErrMsg(), null);
                } else {
                    LogUtil2.debug(TAG, "saveSrcFileInfo  save fail =" + localPath);
                    CloudDiskTransferManagerDbHelper.getInstance().updateUploadingTasksStatusAndWarnTips(md5, localPath, String.valueOf(0),
                            String.valueOf(4), String.valueOf(10), null);
                }
            } else if (httpResponse != null && httpResponse.code() == 500) {
                LogUtil2.debug(TAG, "saveSrcFileInfo response 500=" + httpResponse.toString() + "----localPath=" + localPath);
                resp = reSaveSrcFileInfo(req, md5, localPath, retryCount, updateID);
            } else {
                LogUtil2.debug(TAG, "saveSrcFileInfo  request fail" + localPath);
                CloudDiskTransferManagerDbHelper.getInstance().updateUploadingTasksStatusAndWarnTips(md5, localPath, String.valueOf(0),
                        String.valueOf(4), String.valueOf(10), null);
            }
            if (httpResponse != null) {
                LogUtil2.debug(TAG, "saveSrcFileInfo response=" + httpResponse.toString() + "----localPath=" + localPath);
            }
        } catch (CloudException e) {
            LogUtil2.error(TAG, "saveSrcFileInfo error = " + Log.getStackTraceString(e) + localPath);
            resp = reSaveSrcFileInfo(req, md5, localPath, retryCount, updateID);
        } catch (Exception e2) {
            LogUtil2.error(TAG, "saveSrcFileInfo error2 = " + Log.getStackTraceString(e2) + localPath);
            resp = reSaveSrcFileInfo(req, md5, localPath, retryCount, updateID);
        } finally {
            CloudUtils.closeQuietly(httpResponse);
        }

        return resp;
    }

    /**
     * Runs one retry step for saveSrcFileInfo. It takes retryCount before updateID, while
     * saveSrcFileInfo takes updateID before retryCount, so the arguments are reordered in the
     * nested call. At zero it marks the upload failed by MD5 and local path and returns null.
     */
    private static SaveSrcFileInfoResp reSaveSrcFileInfo(SaveSrcFileInfoResp.CreateRequest req, String md5, String localPath, int retryCount, String updateID) {
        SaveSrcFileInfoResp resp = null;
        try {
            LogUtil2.debug(TAG, "saveSrcFileInfo run retryCount + " + retryCount + "---localPath" + localPath);
            if (retryCount > 0) {
                Thread.sleep(2000); // sleep 2s retry
                resp = saveSrcFileInfo(req, md5, localPath, updateID, retryCount - 1);
            } else {
                CloudDiskTransferManagerDbHelper.getInstance().updateUploadingTasksStatusAndWarnTips(md5, localPath, String.valueOf(0),
                        String.valueOf(4), String.valueOf(10), null);
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "reSaveSrcFileInfo sleep 2s error=" + Log.getStackTraceString(e));
        }
        return resp;
    }

    /**
     * Runs one retry step for fileIsUpLoad: it sleeps two seconds and calls it again with one
     * fewer retry. At zero it writes the same upload-failed status as a non-retried failure and
     * returns null. An interrupted sleep returns null without writing a status.
     */
    private static FileIsUpLoadResp reFileIsUpLoad(CloudFileTransEntity entity, int retryCount) {
        if (entity == null) {
            return null;
        }
        FileIsUpLoadResp fileIsUpLoadResp = null;
        try {
            LogUtil2.debug(TAG, "reFileIsUpLoad retryCount + " + retryCount + "---fileName" + entity.getTitle());
            if (retryCount > 0) {
                Thread.sleep(2000); // sleep 2s retry
                fileIsUpLoadResp = fileIsUpLoad(entity, retryCount - 1);
            } else {
                CloudDiskTransferManagerDbHelper.getInstance().updateUploadingTasksStatusAndWarnTips(entity.getMd5(), entity.getLocalPath(),
                        String.valueOf(0), String.valueOf(4),
                        String.valueOf(9), null);
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "reFileIsUpLoad sleep 2s error=" + Log.getStackTraceString(e));
        }
        return fileIsUpLoadResp;
    }

    /**
     * This overload never requests re-sign-in on a 403.
     */
    public static boolean dealRespIsValidLogin(Response response, BaseResp baseResp) {
        return dealRespIsValidLogin(response, baseResp, false);
    }

    /**
     * Returns true only for a non-null 2xx response. A null response stores the no-network
     * message. A 403 stores no message and, when withReSignin is true, schedules a re-sign-in on
     * the main thread. A 502 stores the server-error message, and every other status stores the
     * no-network message. baseResp may be null, in which case nothing is stored.
     */
    public static boolean dealRespIsValidLogin(Response response, BaseResp baseResp, boolean withReSignin) {
        if (response == null) {
            if (null != baseResp) {
                baseResp.setErrMsg(ResourceUtil.getString(R.string.cd_error_no_network));
            }
            return false;
        }
        if (response.isSuccessful()) {
            return true;
        }

        switch (response.code()) {
            case 403:
                LogUtil2.warning(TAG, "dealRespIsValidLogin() authError and reqReSignin.");
                if (withReSignin) {
                    // The re-sign-in request is moved to the main thread through runUiThread,
                    // whichever thread received the response.
                    runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AccountUtils.reqReSignin(CloudDiskManager.getInstance().getContext());
                        }
                    });
                }
                break;
            case 502:
                if (null != baseResp) {
                    baseResp.setErrMsg(ResourceUtil.getString(R.string.cd_server_error));
                }
                break;
            default:
                if (null != baseResp) {
                    baseResp.setErrMsg(ResourceUtil.getString(R.string.cd_error_no_network));
                }
                break;
        }
        return false;
    }

    /**
     * Runs the task at once when already on the main thread; otherwise it is posted there and runs
     * later, after this method has returned.
     */
    private static void runUiThread(Runnable runnable) {
        if (!CloudDiskExecutorHelper.getInstance().isMainThread()) {
            CloudDiskExecutorHelper.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }
    }
}
