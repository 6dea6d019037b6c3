/*
 * Restores OCR data from the server through a bound remote agent service. performRecovery drives
 * the run: after network, cancel and free-space checks it asks the agent for version info (message
 * 19), calls requestOcrData to download every page into temporary files, merges each page's items
 * array into one JSON file behind a content Uri, and hands that Uri with its MD5 to the agent
 * (message 20). finishRecovery, reached from performRecovery's finally block, removes the
 * temporary files and reports the result code to the agent (message 21). Runs share requestBundle,
 * writerHelper and the recovering flag.
 */
package com.coloros.cloud.ocr;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountListener;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.protocol.ocr.GetSceneAndOcrDataProtocol;
import com.coloros.cloud.sdk.ocr.OcrFileProviderUtils;
import com.coloros.cloud.sdk.utils.JsonWriterHelper;
import com.coloros.cloud.sdk.utils.MD5Utils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;
import text.LogHelper;

public class OcrAgentProxy extends BaseRemoteAgentProxy implements AccountListener {

    private static final String LOG_TAG = "OCR.OcrAgentProxy";

    /**
     * Writer for the merged recovery JSON; stays null until a run gets a non-empty reply to
     * message 19.
     */
    private JsonWriterHelper writerHelper = null;

    /**
     * Set for the whole run of performRecovery and cleared only at the end of finishRecovery. It
     * is atomic because isRecovering may be read from other threads.
     */
    private AtomicBoolean recovering = new AtomicBoolean(false);

    public OcrAgentProxy(String agentName, String targetClsName, String bindAction) {
        super(agentName, targetClsName, bindAction, false);
    }

    /**
     * Puts the result code, or "fail" when agentResult is null, into a reset request bundle under
     * ocr_recovery_server_result_code and sends it as message 21.
     */
    private void onOcrRecoveryEnd(AgentResult agentResult) throws AgentUnavailableException {
        if (agentResult != null) {
            LogUtil2.info(LOG_TAG, LogHelper.startMessage(" onOcrRecoveryEnd result = ").append(
                agentResult.getResultCode()).toString());
        }
        String serverResult = agentResult == null ? "fail" : agentResult.getResultCode();
        resetRequestBundle(null);
        this.requestBundle.putString("ocr_recovery_server_result_code", serverResult);
        waitForReturn(new OcrRecoveryStep21(this));
    }

    /**
     * Does nothing when no run has created a writer yet.
     */
    private void closeWriterHelper() {
        if (this.writerHelper != null) {
            this.writerHelper.close();
        }
    }

    @Override
    protected boolean isCanceled(AgentResult agentResult) {
        if (super.isCanceled(agentResult)) {
            return true;
        }

        if (!RuntimeEnvironment.isGallerySyncOpen() && OcrUtils.isAllowedPackage(getAgentName())) {
            LogUtil2.warning(LOG_TAG, LogHelper.startMessage("isCanceled mAutoSyncEnabled = ").append(this.bound).toString());
            agentResult.setResultCode("cancel");
            return true;
        }
        return false;
    }

    /**
     * Runs one full recovery and leaves the outcome in agentResult's result code. Every path,
     * early returns and AgentUnavailableException included, ends in finishRecovery through the
     * finally block. Cancellation is checked before the first agent call, after its reply, before
     * each page file is read and after the merged file is closed.
     */
    public void performRecovery(AgentResult agentResult) {
        String recoveryDataMD5 = "";
        Uri ocrDataUri = null;
        try {
            // Set before binding so isRecovering is true for the whole run, cleanup included.
            this.recovering.set(true);
            bindService();
            // Page files left by an earlier run are removed before new ones are written.
            CloudUtils2.deleteRecoveryTmpFiles(this.context, getAgentName(), "tmp_recovery_ocr");
            if (CloudUtils.hasConnectedNetwork(CloudApplication.appContext)) {
                if (isCanceled(agentResult)) {
                    LogUtil2.debug(LOG_TAG, "performRecovery, do nothing because this work should be cancel");
                } else if (!OcrUtils.hasOneGbFreeSpace()) {
                    agentResult.setResultCode("insufficient_space");
                    LogUtil2.debug(LOG_TAG, "performRecovery, isEnoughSdSpace2UpdateOcr failed.");
                } else {
                    LogUtil2.info(LOG_TAG, "onOcrRecoveryStart()");
                    // Message 19 goes out with a reset request bundle; its reply supplies the
                    // server and client versions read below.
                    resetRequestBundle(null);
                    Bundle responseBundle = waitForReturn(new OcrRecoveryStep19(this));
                    // A null or empty reply ends the run as fail before the writer is created.
                    if (responseBundle == null || responseBundle.isEmpty()) {
                        LogUtil2.error(LOG_TAG, "onOcrRecoveryStart result bundle is isEmpty.");
                        agentResult.setResultCode("fail");
                        return;
                    }
                    this.writerHelper = new JsonWriterHelper(this.context);
                    if (isCanceled(agentResult)) {
                        LogUtil2.debug(LOG_TAG, "performRecovery, intercept because this work should be cancel");
                        return;
                    }
                    // Missing keys read as 0 for the longs and null for the strings, per Bundle's
                    // defaults.
                    long sceneOcrVersion = responseBundle.getLong("server_scene_ocr_version");
                    long ocrSdkVersion = responseBundle.getLong("server_ocr_sdk_version");
                    long sceneSdkVersion = responseBundle.getLong("server_scene_sdk_version");
                    String clientOcrSdkVersion = responseBundle.getString("client_ocr_sdk_version");
                    String clientSceneSdkVersion = responseBundle.getString("client_scene_sdk_version");
                    long packageVersion = responseBundle.getLong("package_version");
                    // Filled by requestOcrData with one temp file path per fetched page, in fetch
                    // order.
                    ArrayList<String> tmpFileNameList = new ArrayList();
                    if (requestOcrData(agentResult, sceneOcrVersion, ocrSdkVersion, sceneSdkVersion, clientOcrSdkVersion, clientSceneSdkVersion, packageVersion, tmpFileNameList)) {
                        // Pages are read in the order requestOcrData saved them, so items keep
                        // server order in the merged file.
                        Iterator it = tmpFileNameList.iterator();
                        while (it.hasNext()) {
                            String path = (String) it.next();
                            if (isCanceled(agentResult)) {
                                LogUtil2.debug(LOG_TAG, "performRecovery, intercept because this work should be cancel");
                                return;
                            }
                            String responseContent = CloudUtils2.readFileToString(new File(path));
                            if (TextUtils.isEmpty(responseContent)) {
                                LogUtil2.warning(LOG_TAG, "performRecovery, responseContent is empty! path = " + path);
                                agentResult.setResultCode("fail");
                                // Stop reading further pages and process what has been written so far
                                break;
                            } else {
                                LogUtil2.debug(LOG_TAG, "performRecovery, loadFileData path = " + path);
                                // Each temp file holds one page as a JSON object and only its
                                // items array is carried over; malformed text throws a runtime
                                // exception that the catch below does not handle, though
                                // finishRecovery still runs.
                                JsonArray items = new JsonParser().parse(responseContent).getAsJsonObject().getAsJsonArray("items");
                                if (!(items == null || items.size() < 0)) {
                                    // The output Uri is made once, on the first page read, in
                                    // overwrite mode; later pages append through the same open
                                    // writer. A Uri the writer cannot open fails the run.
                                    if (ocrDataUri == null) {
                                        ocrDataUri = OcrFileProviderUtils.makeOcrUri(getAgentName(), "recovery", "overwrite", false);
                                        if (!(ocrDataUri == null || this.writerHelper.open(ocrDataUri))) {
                                            agentResult.setResultCode("fail");
                                            return;
                                        }
                                    }
                                    // Covers makeOcrUri returning null.
                                    if (ocrDataUri == null) {
                                        agentResult.setResultCode("fail");
                                        return;
                                    } else {
                                        this.writerHelper.appendJsonArrayToFile(items);
                                    }
                                } else {
                                    agentResult.setResultCode("fail");
                                    return;
                                }
                            }
                        }
                        // Closed before the MD5 is taken over the same Uri.
                        closeWriterHelper();
                        if (isCanceled(agentResult)) {
                            LogUtil2.debug(LOG_TAG, "performRecovery, intercept because this work should be cancel");
                            return;
                        }
                        // This bundle stays empty when no Uri was made or the MD5 came back empty,
                        // which skips message 20 and ends as fail.
                        Bundle requestBundle = new Bundle();
                        if (ocrDataUri != null) {
                            recoveryDataMD5 = MD5Utils.getMD5(this.context, ocrDataUri);
                            if (!TextUtils.isEmpty(recoveryDataMD5)) {
                                requestBundle.putString("ocr_data_uri", ocrDataUri.toString());
                                requestBundle.putString("ocr_data_md5", recoveryDataMD5);
                                LogUtil2.info(LOG_TAG, "onOcrRecoveryProcessData() ocrDataUri = " + ocrDataUri.toString() + ", recoveryDataMD5 = " + recoveryDataMD5);
                            }
                        }
                        boolean processResult = false;
                        if (!requestBundle.isEmpty()) {
                            // These versions come from the last page fetched, because
                            // requestOcrData overwrites them on every page.
                            requestBundle.putLong("server_scene_ocr_version", agentResult.getDataVersion());
                            requestBundle.putLong("server_ocr_sdk_version", agentResult.getOcrSdkVersion());
                            requestBundle.putLong("server_scene_sdk_version", agentResult.getSceneSdkVersion());
                            // Message 20 hands the Uri and MD5 to the agent; the run counts as
                            // successful only when the reply has handle_msg_result set to true.
                            Bundle result = processRecoveryDataFromServer(requestBundle);
                            if (result != null) {
                                processResult = result.getBoolean("handle_msg_result", false);
                            }
                        }
                        if (!processResult) {
                            agentResult.setResultCode("fail");
                        }
                        LogUtil2.info(LOG_TAG, "onOcrRecoveryProcessData() processResult = " + processResult + ", " + agentResult.toString());
                        return;
                    }
                    // requestOcrData has already set the result code. The finally block still
                    // reports the end of the run.
                    LogUtil2.debug(LOG_TAG, "requestOcrData() failed");
                }
            } else {
                // Without a connected network the run fails at once; the finally block still
                // cleans up and reports.
                agentResult.setResultCode("fail");
                LogUtil2.debug(LOG_TAG, "performRecovery() isWlanNetwork == false, do nothing.");
            }
            return;
        } catch (AgentUnavailableException e) {
            // Thrown by the agent calls; the code becomes fail and finishRecovery still runs
            // afterwards.
            LogUtil2.error(LOG_TAG, "performRecovery e:" + e.getMessage());
            agentResult.setResultCode("fail");
        } finally {
            finishRecovery(agentResult);
        }
    }

    @Override
    public void destroyAgent() {
        // Also closes any recovery writer a run left behind.
        super.destroyAgent();
        closeWriterHelper();
    }

    public boolean isRecovering() {
        return this.recovering.get();
    }

    /**
     * Cleanup order: close the writer, delete the page temp files and the ocr_data sync data, then
     * send message 21.
     */
    private void finishRecovery(AgentResult agentResult) {
        try {
            closeWriterHelper();
            CloudUtils2.deleteRecoveryTmpFiles(this.context, getAgentName(), "tmp_recovery_ocr");
            CloudUtils2.deleteSyncData(this.context, getAgentName(), "ocr_data");
            onOcrRecoveryEnd(agentResult);
        } catch (AgentUnavailableException e) {
            LogUtil2.error(LOG_TAG, LogHelper.startMessage("performRecovery onRecoveryEnd e:").append(e.getMessage()).toString());
            agentResult.setResultCode("fail");
        }
        // Cleared outside the try, so an AgentUnavailableException from message 21 still ends the
        // recovering state.
        this.recovering.set(false);
    }

    /**
     * Downloads the server's OCR data page by page, saving each page's data as text to a temp file
     * whose path is appended to list and copying the data and SDK versions into agentResult.
     * Returns true only when the loop ends normally; a failed request, an unsuccessful or empty
     * protocol reply, missing page info or a save error sets a result code and returns false,
     * leaving already-saved paths in list.
     */
    private boolean requestOcrData(AgentResult agentResult, long sceneOcrVersion, long ocrSdkVersion, long sceneSdkVersion, String clientOcrSdkVersion, String clientSceneSdkVersion, long packageVersion, ArrayList<String> list) {
        LogUtil2.debug(LOG_TAG, LogHelper.startMessageWithValue("requestOcrData() sceneOcrVersion = ", sceneOcrVersion, ", ocrSdkVersion = ").append(ocrSdkVersion).append(", sceneSdkVersion = ").append(sceneSdkVersion).append(", clientOcrSdkVersion = ").append(clientOcrSdkVersion).append(", clientSceneSdkVersion = ").append(clientSceneSdkVersion).toString());
        // These starting values make the first check 0 < 1, so page 1 is always requested.
        int totalPageCount = 1;
        int pageSize = 0;
        int pageIndex = 0;
        // Fetch page after page until the server reports that all items have been delivered
        while (pageSize * pageIndex < totalPageCount) {
            // Asks for the page after the last index the server returned, not after a local
            // counter.
            Response response = CloudUtils.requestUpdateSceneOcr(this.context, sceneOcrVersion, ocrSdkVersion, sceneSdkVersion, clientOcrSdkVersion, clientSceneSdkVersion, packageVersion, pageIndex + 1, true);
            com.coloros.cloud.protocol.ocr.GetSceneAndOcrDataProtocol.GetSceneAndOcrResult data = null;
            if (response != null) {
                int code = response.code();
                LogHelper.logCode("requestUpdateSceneOcr() response code = ", code, LOG_TAG);
                // Only HTTP 200 is parsed; each branch closes the response itself, and data stays
                // null on every failure path.
                if (code == 200) {
                    GetSceneAndOcrDataProtocol protocol = (GetSceneAndOcrDataProtocol) CommonResponse.fromJson(response.body(), new SceneOcrDataTypeToken(this).getType());
                    if (protocol == null || !protocol.isSuccessful()) {
                        if (protocol != null) {
                            LogUtil2.debug(LOG_TAG, LogHelper.startMessage("requestUpdateSceneOcr() protocol code = ").append(protocol.getErrCode()).append(", msg = ").append(protocol.getErrMsg()).toString());
                            agentResult.setResultCode(OcrUtils.getResultMessage(protocol.getErrCode()));
                            CloudUtils.closeQuietly(response);
                        } else {
                            agentResult.setResultCode("fail");
                            CloudUtils.closeQuietly(response);
                        }
                    } else {
                        // Even on success the result code is taken from OcrUtils.getResultMessage
                        // of the protocol's error code.
                        agentResult.setResultCode(OcrUtils.getResultMessage(protocol.getErrCode()));
                        CloudUtils.closeQuietly(response);
                        data = protocol.getData();
                    }
                } else {
                    agentResult.setResultCode("fail");
                    CloudUtils.closeQuietly(response);
                }
            } else {
                agentResult.setResultCode("fail");
                CloudUtils.closeQuietly(response);
            }
            if (data == null) {
                return false;
            }
            com.coloros.cloud.protocol.ocr.GetSceneAndOcrDataProtocol.Page page = data.mPage;
            if (page == null) {
                return false;
            }
            // The next loop check uses these server values.
            pageIndex = page.mPageIndex;
            totalPageCount = page.mTotalCount;
            pageSize = page.mPageSize;
            agentResult.setDataVersion(data.mVersion);
            agentResult.setOcrSdkVersion(data.mOcrVersion);
            agentResult.setSceneSdkVersion(data.mSceneVersion);
            try {
                // This text is what performRecovery later parses for an items array; the file name
                // includes the server's page index.
                String content = data.toString();
                String tmpFileName = CloudUtils2.createTmpRecoveryFilePath(CloudUtils2.getTmpRecoveryOcrDirPath(this.context), getAgentName(), data.mPage.mPageIndex);
                CloudUtils2.saveStringToFile(content, tmpFileName);
                list.add(tmpFileName);
            } catch (Exception e) {
                LogUtil2.error(LOG_TAG, "performRecovery saveString2File e = " + e);
                agentResult.setResultCode("fail");
                e.getMessage();
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the request bundle with the given one, sends message 20 and returns the agent's
     * reply, which may be null.
     */
    private Bundle processRecoveryDataFromServer(Bundle requestBundle) throws AgentUnavailableException {
        LogUtil2.info(LOG_TAG, "onOcrRecoveryProcessData()");
        resetRequestBundle(requestBundle);
        Bundle result = waitForReturn(new OcrRecoveryStep20(this));
        LogHelper.logObject("processRecoveryDataFromServer result =", result, LOG_TAG);
        return result;
    }
}
