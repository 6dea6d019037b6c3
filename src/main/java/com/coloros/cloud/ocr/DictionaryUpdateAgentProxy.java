/*
 * Runs a dictionary update for an OCR agent. It checks cancellation, WLAN and free space, then
 * asks the bound agent for its current dictionary and package versions. With those it fetches a
 * download URL list and an AES key from the cloud, downloads each file (unzipping archives) into a
 * temporary folder, decrypts each one into the agent's dictionary folder and writes a JSON index
 * of their URIs and MD5 digests. The agent gets the index through a step-23 round-trip and the
 * final result code through a step-24 round-trip. performUpdateDictData is the entry point; every
 * exit from it passes through performRecovery, which closes the shared index writer, clears
 * temporary and sync data and resets the updating flag.
 */
package com.coloros.cloud.ocr;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.protocol.ocr.GetDictionarySecretKeyProtocol;
import com.coloros.cloud.protocol.ocr.GetDictionaryUrlProtocol;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.sdk.ocr.OcrFileProviderUtils;
import com.coloros.cloud.sdk.utils.JsonWriterHelper;
import com.coloros.cloud.sdk.utils.MD5Utils;
import com.android.ex.chips.util.CloudUtils;
import app.upload.crypto.CryptoUtil;
import text.LogHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DictionaryUpdateAgentProxy extends BaseRemoteAgentProxy {
    /**
     * Set at the start of performUpdateDictData and cleared at the end of performRecovery;
     * isUpdating reads it, and the atomic type makes the latest value visible to a reader on
     * another thread.
     */
    private AtomicBoolean updating = new AtomicBoolean(false);
    /**
     * Index writer for the current update, created just before the index URI is opened;
     * closeWriter is reached from performUpdateDictData, performRecovery and destroyAgent.
     */
    private JsonWriterHelper dictWriter = null;

    public DictionaryUpdateAgentProxy(String packageName, String action, String className) {
        super(packageName, action, className, false);
    }

    /**
     * Reports the outcome to the agent: a null result is sent as "fail", otherwise the result's
     * own code. The request bundle is cleared first so only the result code key goes with the
     * step-24 call; an AgentUnavailableException from that call propagates to performRecovery.
     */
    private void onDictUpdateEnd(AgentResult agentResult) throws AgentUnavailableException {
        String resultCode = "fail";
        if (agentResult != null) {
            LogUtil2.info("OCR.DictionaryUpdateAgentProxy", LogHelper.newLogBuilder(" onDictUpdateEnd result = ").append(agentResult.getResultCode()).toString());
        }
        if (agentResult != null) {
            resultCode = agentResult.getResultCode();
        }
        resetRequestBundle(null);
        this.requestBundle.putString("ocr_recovery_server_result_code", resultCode);
        waitForReturn(new DictionaryUpdateStep24(this));
    }

    private void closeWriter() {
        // Does nothing when no update has created a writer yet.
        if (this.dictWriter != null) {
            this.dictWriter.close();
        }
    }

    @Override
    protected boolean isCanceled(AgentResult agentResult) {
        // A cancel from the base check returns true here without this method setting a result
        // code.
        if (super.isCanceled(agentResult)) {
            return true;
        }
        // The update goes on when gallery sync is open or when the agent's package is not allowed;
        // only an allowed package with gallery sync closed is cancelled here, with result code
        // "cancel".
        if (RuntimeEnvironment.isGallerySyncOpen() || !OcrUtils.isAllowedPackage(getAgentName())) {
            return false;
        }
        LogUtil2.warning("OCR.DictionaryUpdateAgentProxy", LogHelper.newLogBuilder("isCanceled mAutoSyncEnabled = ").append(this.bound).toString());
        agentResult.setResultCode("cancel");
        return true;
    }

    public void performUpdateDictData(AgentResult agentResult) {
        Boolean valueOf = Boolean.valueOf(false);
        // Temporary download folder on external storage. It ends with a slash because file names
        // and zip entry names are appended to it directly, and the finally block deletes it
        // whatever the outcome.
        String mDictTempPath = Environment.getExternalStorageDirectory() + "/ColorOS/OCloud/.Cache/Album/temp_dict/";
        try {
            // Set before any work so isUpdating reports true for the whole run, including the
            // cleanup in performRecovery.
            this.updating.set(true);
            // Clears leftovers of an earlier dictionary update before this one starts.
            CloudUtils2.deleteRecoveryTmpFiles(this.context, getAgentName(), "tmp_dict_update");
            // The agent service is bound before the first remote round-trip below.
            bindService();
            if (isCanceled(agentResult)) {
                LogUtil2.debug("OCR.DictionaryUpdateAgentProxy", "performUpdateDictData, do nothing because this work should be cancel");
            } else if (!CloudUtils.isWlanNetwork(CloudApplication.appContext)) {
                agentResult.setResultCode("fail");
                LogUtil2.debug("OCR.DictionaryUpdateAgentProxy", "performUpdateDictData() isWlanNetwork == false, do nothing.");
            } else if (OcrUtils.hasOneGbFreeSpace()) {
                LogUtil2.info("OCR.DictionaryUpdateAgentProxy", "onDictUpdateStart()");
                resetRequestBundle(null);
                // Step-22 round-trip: the agent replies with its dictionary_version and
                // package_version, which the URL and key requests need; a null reply means "fail".
                Bundle bundle = waitForReturn(new DictionaryUpdateStep22(this));
                if (bundle == null) {
                    agentResult.setResultCode("fail");
                    return;
                }
                GetDictionaryUrlProtocol.GetDictionaryUrlResult urlResult = requestDictUpdateUrl(agentResult, bundle.getLong("dictionary_version"), bundle.getLong("package_version"));
                if (urlResult == null || urlResult.mDictVersion < 0 || urlResult.mDictUrls == null) {
                    LogUtil2.debug("OCR.DictionaryUpdateAgentProxy", "requestDictUpdateUrl failed.");
                    // requestDictUpdateUrl sets a result code when it returns null. A non-null
                    // result with a negative version or no URL list leaves the code unset.
                    return;
                }
                // The key request uses the package version from the same step-22 reply.
                String secretKey = requestSecretKey(bundle.getLong("package_version"));
                if (!TextUtils.isEmpty(secretKey)) {
                    ArrayList dictFiles = new ArrayList();
                    Boolean bool = Boolean.valueOf(true);
                    if (TextUtils.isEmpty(mDictTempPath)) {
                        bool = Boolean.valueOf(false);
                    } else {
                        // The folder is deleted and recreated so downloads start in an empty
                        // directory.
                        File file = new File(mDictTempPath);
                        CloudUtils.deleteRecursively(file);
                        if (!file.exists() && !file.mkdirs()) {
                            file.createNewFile();
                        }
                    }
                    if (!bool.booleanValue()) {
                        agentResult.setResultCode("fail");
                        return;
                    }
                    // Every URL must download before anything is decrypted, and the first failure
                    // aborts the whole update. Each call appends its plain file, or every
                    // extracted zip entry, to dictFiles.
                    for (String dictUrl : urlResult.mDictUrls) {
                        valueOf = Boolean.valueOf(downloadDictData(dictUrl, mDictTempPath, dictFiles, agentResult));
                        if (!valueOf.booleanValue()) {
                            agentResult.setResultCode("fail");
                            return;
                        }
                    }
                    // Prefix for the decrypted files' URIs; each decrypted file keeps its
                    // downloaded or zip-entry name.
                    String dictFolder = OcrFileProviderUtils.makeDictFolder(getAgentName());
                    // Old dict_data sync data is removed before the new index is opened.
                    CloudUtils2.deleteSyncData(this.context, getAgentName(), "dict_data");
                    this.dictWriter = new JsonWriterHelper(this.context);
                    Uri dictUri = OcrFileProviderUtils.makeDictUri(getAgentName(), "recovery", "overwrite", false);
                    valueOf = this.dictWriter.open(dictUri);
                    if (!valueOf.booleanValue()) {
                        agentResult.setResultCode("fail");
                        return;
                    }
                    // One object per decrypted file holding its URI and MD5; the first decryption
                    // failure sets "fail" and returns before any index content is written.
                    JsonArray jsonArray = new JsonArray();
                    Iterator it = dictFiles.iterator();
                    while (it.hasNext()) {
                        File dictFile = (File) it.next();
                        // If dictFolder is empty, every file is skipped without error and the
                        // index gets an empty array.
                        if (!TextUtils.isEmpty(dictFolder)) {
                            // Example: a folder prefix P and a downloaded file named dict_a.bin
                            // give the target URI P followed by dict_a.bin.
                            Uri fileUri = Uri.parse(dictFolder + dictFile.getName());
                            valueOf = Boolean.valueOf(decryptTempFile(secretKey, dictFile, fileUri));
                            if (valueOf.booleanValue()) {
                                // The digest is taken from the decrypted output through its URI,
                                // not from the encrypted temp file.
                                String fileMd5 = MD5Utils.getMD5(this.context, fileUri);
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("dict_data_uri", fileUri.toString());
                                jsonObject.addProperty("dict_data_md5", fileMd5);
                                jsonArray.add(jsonObject);
                            } else {
                                agentResult.setResultCode("fail");
                                return;
                            }
                        }
                    }
                    // Here valueOf holds the writer-open result or the result of the last
                    // successful decryption.
                    if (valueOf.booleanValue()) {
                        // The whole array goes into the index in a single append; a false return
                        // means "fail".
                        valueOf = this.dictWriter.appendJsonArrayToFile(jsonArray);
                        // The writer is closed before hashing so the index MD5 is computed after
                        // the writer has released the file.
                        closeWriter();
                        if (valueOf.booleanValue()) {
                            String indexMd5 = MD5Utils.getMD5(this.context, dictUri);
                            Bundle processBundle = new Bundle();
                            // The version sent is the one from the URL result, the version the
                            // downloaded files belong to.
                            processBundle.putLong("dictionary_version", urlResult.mDictVersion);
                            processBundle.putString("dict_data_uri", dictUri != null ? dictUri.toString() : "");
                            processBundle.putString("dict_data_md5", indexMd5.toString());
                            LogUtil2.debug("OCR.DictionaryUpdateAgentProxy", "onDictUpdateProcessData() dictDataUri = " + (dictUri != null ? dictUri.toString() : "") + ", dictDataMd5 " + indexMd5 + ", dictionary_version = " + urlResult.mDictVersion);
                            Bundle processReply = onDictUpdateProcessData(processBundle);
                            // Success needs an explicit true under handle_msg_result; a null reply
                            // or a missing key counts as "fail".
                            boolean processResult = processReply != null ? processReply.getBoolean("handle_msg_result", false) : false;
                            LogUtil2.debug("OCR.DictionaryUpdateAgentProxy", "onDictUpdateProcessData() processResult = " + processResult);
                            agentResult.setResultCode(processResult ? "success" : "fail");
                            return;
                        }
                        agentResult.setResultCode("fail");
                        return;
                    }
                    agentResult.setResultCode("fail");
                    return;
                }
                return;
            } else {
                agentResult.setResultCode("insufficient_space");
                LogUtil2.debug("OCR.DictionaryUpdateAgentProxy", "performUpdateDictData() isEnoughSdSpace2UpdateOcr failed.");
            }
        } catch (Exception e) {
            // Any exception is only logged here; the result keeps whatever code earlier steps set,
            // and the finally block still reports it.
            LogUtil2.error("OCR.DictionaryUpdateAgentProxy", "error = " + e.getMessage());
        } finally {
            // Runs on every exit from the try block, including each early return above, so the end
            // report and cleanup happen on success, failure and exception alike.
            performRecovery(agentResult);
            // The temp folder is removed after recovery has reported the result.
            CloudUtils.deleteRecursively(mDictTempPath);
        }
    }

    @Override
    public void destroyAgent() {
        super.destroyAgent();
        // Closing the writer here releases the index file if the agent is torn down during an
        // update.
        closeWriter();
    }

    public boolean isUpdating() {
        return this.updating.get();
    }

    /**
     * Cleanup and final report, called from performUpdateDictData's finally block and from
     * downloadDictData when its target path is empty. The writer is closed and temporary and sync
     * data deleted before the result is sent with onDictUpdateEnd; if the agent cannot be reached
     * the result becomes "fail" locally. The updating flag is cleared last.
     */
    private void performRecovery(AgentResult agentResult) {
        try {
            closeWriter();
            CloudUtils2.deleteRecoveryTmpFiles(this.context, getAgentName(), "tmp_dict_update");
            // This deletion comes only after any step-23 round-trip has returned, since recovery
            // runs once the main flow has finished.
            CloudUtils2.deleteSyncData(this.context, getAgentName(), "dict_data");
            onDictUpdateEnd(agentResult);
        } catch (AgentUnavailableException e) {
            LogUtil2.error("OCR.DictionaryUpdateAgentProxy", LogHelper.newLogBuilder("performRecovery onRecoveryEnd e:").append(e.getMessage()).toString());
            agentResult.setResultCode("fail");
        }
        this.updating.set(false);
    }

    /**
     * Asks the cloud for the download URLs for the given versions. HTTP 200 with a successful
     * protocol returns its data. HTTP 200 with a non-null failed protocol maps its error code to
     * the result code and returns null. A null response, any other HTTP code, an unparsable body
     * or an Exception falls through to "fail" and null, while a Throwable that is not an Exception
     * closes the response and is rethrown.
     */
    private GetDictionaryUrlProtocol.GetDictionaryUrlResult requestDictUpdateUrl(AgentResult agentResult, long dictVersion, long packageVersion) {
        LogUtil2.debug("OCR.DictionaryUpdateAgentProxy", "requestDictUpdateUrl() dictVersion = " + dictVersion);
        Response response = CloudUtils.requestDictionaryUrl(this.context, dictVersion, packageVersion, true);
        if (response != null) {
            try {
                int code = response.code();
                LogUtil2.debug("OCR.DictionaryUpdateAgentProxy", "requestDictUpdateUrl() response code = " + code);
                if (code == 200) {
                    // The type token gives the parser the generic type of the response body.
                    GetDictionaryUrlProtocol getDictionaryUrlProtocol = (GetDictionaryUrlProtocol) CommonResponse.fromJson(response.body(), new DictionaryUrlTypeToken(this).getType());
                    if (getDictionaryUrlProtocol == null || !getDictionaryUrlProtocol.isSuccessful()) {
                        if (getDictionaryUrlProtocol != null) {
                            LogUtil2.debug("OCR.DictionaryUpdateAgentProxy", "requestDictUpdateUrl() protocol code = " + getDictionaryUrlProtocol.getErrCode() + ", msg = " + getDictionaryUrlProtocol.getErrMsg());
                            agentResult.setResultCode(OcrUtils.getResultMessage(getDictionaryUrlProtocol.getErrCode()));
                            CloudUtils.closeQuietly(response);
                            return null;
                        }
                    } else {
                        GetDictionaryUrlProtocol.GetDictionaryUrlResult result = (GetDictionaryUrlProtocol.GetDictionaryUrlResult) getDictionaryUrlProtocol.getData();
                        CloudUtils.closeQuietly(response);
                        return result;
                    }
                }
            } catch (Exception e) {
                LogUtil2.error("OCR.DictionaryUpdateAgentProxy", e.getMessage());
            } catch (Throwable th) {
                CloudUtils.closeQuietly(response);
                throw th;
            }
        }
        CloudUtils.closeQuietly(response);
        agentResult.setResultCode("fail");
        return null;
    }

    /**
     * Step-23 round-trip: sends the index bundle (version, index URI and MD5) as the request and
     * returns the agent's reply, which may be null.
     */
    private Bundle onDictUpdateProcessData(Bundle bundle) throws AgentUnavailableException {
        LogUtil2.info("OCR.DictionaryUpdateAgentProxy", "onDictUpdateProcessData()");
        resetRequestBundle(bundle);
        Bundle waitForReturn = waitForReturn(new DictionaryUpdateStep23(this));
        LogHelper.logObject("onDictUpdateProcessData result =", waitForReturn, "OCR.DictionaryUpdateAgentProxy");
        return waitForReturn;
    }

    /**
     * Downloads one URL into targetDir and adds the usable files to arrayList. For a URL ending in
     * ".zip" that means each extracted entry instead of the archive; otherwise it is the saved
     * file itself. Returns true only when the file was saved and every zip entry extracted. An
     * empty URL, low storage, a failed or non-200 request, or a save or unzip error all give
     * false.
     */
    private boolean downloadDictData(String url, String targetDir, ArrayList<File> arrayList, AgentResult agentResult) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (OcrUtils.hasStorageSpace()) {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.get();
            Request request = requestBuilder.build();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // A new client is built for each URL, with 60-second read and write timeouts and a
            // 30-second connect timeout.
            clientBuilder.writeTimeout(60, TimeUnit.SECONDS);
            clientBuilder.readTimeout(60, TimeUnit.SECONDS);
            clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                LogHelper.logException(e, LogHelper.newLogBuilder("httpClient execute failed. error = "), "OCR.DictionaryUpdateAgentProxy");
            }
            if (response == null || response.code() != 200) {
                LogUtil2.debug("OCR.DictionaryUpdateAgentProxy", "requestEncryptDictData() response invalid. url = " + url + ", response = " + response);
                CloudUtils.closeQuietly(response);
            } else {
                // The file name is the URL's last path segment: a URL ending in /v3/dict_a.zip is
                // saved as dict_a.zip under targetDir.
                String concatPath = LogHelper.concatPath(targetDir, url.substring(url.lastIndexOf("/") + 1));
                LogHelper.logString("saveEncryptDictFile() tempFilePath = ", concatPath, "OCR.DictionaryUpdateAgentProxy");
                byte[] buffer = new byte[4096];
                File file = null;
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    if (TextUtils.isEmpty(concatPath)) {
                        LogUtil2.info("OCR.DictionaryUpdateAgentProxy", "tempFilePath is empty.");
                        performRecovery(agentResult);
                    } else {
                        inputStream = response.body().byteStream();
                        file = new File(concatPath);
                        // An existing file is overwritten by the stream opened below; if no file
                        // can be created, file becomes null and the download counts as failed.
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        if (file.exists()) {
                            fileOutputStream = new FileOutputStream(file);
                            while (true) {
                                // Copies the body in 4096-byte chunks until read returns -1 at end
                                // of stream.
                                int read = inputStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                fileOutputStream.write(buffer, 0, read);
                            }
                        } else {
                            file = null;
                        }
                    }
                } catch (Exception e) {
                    LogUtil2.info("OCR.DictionaryUpdateAgentProxy", "read stream failed. error = " + e.getMessage());
                    // A failed copy discards the file so the method returns false.
                    file = null;
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        LogHelper.logException(e, LogHelper.newLogBuilder("saveEncryptDictFile failed. error = "), "OCR.DictionaryUpdateAgentProxy");
                    }
                }
                if (file != null) {
                    if (url.endsWith(".zip")) {
                        LogUtil2.info("OCR.DictionaryUpdateAgentProxy", "unzip() start. zipFilePath = " + concatPath + ", targetDir = " + targetDir);
                        ZipInputStream zipInputStream = null;
                        FileInputStream fileInputStream = null;
                        try {
                            // The archive is read back from disk because the response body stream
                            // has already been consumed by the copy.
                            fileInputStream = new FileInputStream(concatPath);
                            zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
                            ZipEntry nextEntry;
                            while ((nextEntry = zipInputStream.getNextEntry()) != null) {
                                FileOutputStream entryOutputStream = null;
                                BufferedOutputStream bufferedOutputStream = null;
                                try {
                                    LogUtil2.info("OCR.DictionaryUpdateAgentProxy", "unzip() entry = " + nextEntry);
                                    byte[] entryBuffer = new byte[4096];
                                    String name = nextEntry.getName();
                                    // Skip entries whose names could leave the target directory
                                    if (TextUtils.isEmpty(name) || name.contains("../")) {
                                        LogUtil2.info("OCR.DictionaryUpdateAgentProxy", "zipFilePath check failed. strEntry = " + name);
                                        continue;
                                    }
                                    // Entries are written to targetDir + name, so a nested name
                                    // such as sub/a.bin first creates the sub directory under
                                    // targetDir.
                                    File entryFile = new File(targetDir + name);
                                    File parentDir = new File(entryFile.getParent());
                                    if (!parentDir.exists()) {
                                        parentDir.mkdirs();
                                    }
                                    entryOutputStream = new FileOutputStream(entryFile);
                                    bufferedOutputStream = new BufferedOutputStream(entryOutputStream, 4096);
                                    while (true) {
                                        int read2 = zipInputStream.read(entryBuffer, 0, 4096);
                                        if (read2 == -1) {
                                            break;
                                        }
                                        bufferedOutputStream.write(entryBuffer, 0, read2);
                                    }
                                    bufferedOutputStream.flush();
                                    // An entry is added only after its bytes have been fully
                                    // written and flushed.
                                    arrayList.add(entryFile);
                                } catch (Exception e) {
                                    LogUtil2.error("OCR.DictionaryUpdateAgentProxy", "unzip failed. error = " + e.getMessage());
                                    // Rethrown so one bad entry ends the whole extraction and the
                                    // outer catch returns false.
                                    throw e;
                                } finally {
                                    if (entryOutputStream != null) {
                                        entryOutputStream.close();
                                    }
                                    if (bufferedOutputStream != null) {
                                        try {
                                            bufferedOutputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtil2.error("OCR.DictionaryUpdateAgentProxy", "unzip failed. error = " + e.getMessage());
                            CloudUtils.closeQuietly(response);
                            return false;
                        } finally {
                            if (fileInputStream != null) {
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (zipInputStream != null) {
                                try {
                                    zipInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // A non-zip download is used as saved.
                        arrayList.add(file);
                    }
                    CloudUtils.closeQuietly(response);
                    return true;
                }
                CloudUtils.closeQuietly(response);
            }
        } else {
            LogUtil2.info("OCR.DictionaryUpdateAgentProxy", "isEnoughSdSpace2UpdateDict false.");
        }
        return false;
    }

    /**
     * Fetches the AES key for the dictionary files. The request object holds its own key, mKey,
     * which decrypts the hex token key returned by the server; the decrypted text is then trimmed
     * using the account token. Returns null for a null or non-200 response or a failed protocol,
     * and also when the result has no token key or the account token is empty.
     */
    private String requestSecretKey(long packageVersion) {
        GetDictionarySecretKeyProtocol.GetDictionarySecretRequest getDictionarySecretRequest = new GetDictionarySecretKeyProtocol.GetDictionarySecretRequest();
        Response response = CloudUtils.requestDictionarySecretKey(this.context, getDictionarySecretRequest, packageVersion, true);
        String aesKey = null;
        try {
        if (response != null) {
            LogHelper.logInt("requestDictUpdateUrl() response code = ", response.code(), "OCR.DictionaryUpdateAgentProxy");
            if (response.code() == 200) {
                GetDictionarySecretKeyProtocol getDictionarySecretKeyProtocol = (GetDictionarySecretKeyProtocol) CommonResponse.fromJson(response.body(), new DictionarySecretKeyTypeToken(this).getType());
                if (getDictionarySecretKeyProtocol != null && getDictionarySecretKeyProtocol.isSuccessful()) {
                    GetDictionarySecretKeyProtocol.GetDictionarySecretResult getDictionarySecretResult = (GetDictionarySecretKeyProtocol.GetDictionarySecretResult) getDictionarySecretKeyProtocol.getData();
                    if (getDictionarySecretResult == null || TextUtils.isEmpty(getDictionarySecretResult.mTokenKey)) {
                        LogUtil2.debug("OCR.DictionaryUpdateAgentProxy", "requestSecretKey failed.  secretResult == null ");
                    } else {
                        // The server value is hex: it is decoded to bytes, decrypted with the
                        // request's key and read as UTF-8.
                        String tokenKey = new String(CryptoUtil.aesDecrypt(getDictionarySecretRequest.mKey, CryptoUtil.hexToBytes(getDictionarySecretResult.mTokenKey)), StandardCharsets.UTF_8);
                        String token = AccountUtils.getToken(this.context);
                        if (!TextUtils.isEmpty(token)) {
                            // Drop the first six characters and a tail as long as the token without its first six
                            tokenKey = tokenKey.substring(6);
                            String substring = token.substring(6);
                            if (token.endsWith(substring)) {
                                // Example: a 30-character decrypted key and a 20-character token
                                // leave 24 characters after the first cut and then lose 14 more,
                                // giving a 10-character AES key.
                                aesKey = tokenKey.substring(0, tokenKey.length() - substring.length());
                            }
                        }
                        LogUtil2.debug("OCR.DictionaryUpdateAgentProxy", "requestSecretKey() aesKey is empty = " + TextUtils.isEmpty(aesKey));
                    }
                    // The finally block also closes the response, so it is closed on this return
                    // and on the null returns alike.
                    CloudUtils.closeQuietly(response);
                    return aesKey;
                }
            }
        }
        } finally {
            CloudUtils.closeQuietly(response);
        }
        return null;
    }

    /**
     * Decrypts one downloaded file and writes the plain text to uri. The file content is read as a
     * hex string, decoded and AES-decrypted with secretKey, then written as UTF-8 through a
     * descriptor opened in "wa" mode, which appends to any content already at the URI. Returns
     * false for a null URI or file, an empty key, an empty file, a null decryption result or an
     * exception while writing.
     */
    private boolean decryptTempFile(String secretKey, File file, Uri uri) {
        if (uri == null || TextUtils.isEmpty(secretKey) || file == null) {
            return false;
        }
        String readFileToString = CloudUtils2.readFileToString(file);
        if (TextUtils.isEmpty(readFileToString)) {
            LogUtil2.warning("OCR.DictionaryUpdateAgentProxy", LogHelper.newLogBuilder("decryptTempFile() responseContent is empty! path = ").append(file.getAbsolutePath()).toString());
            return false;
        }
        LogUtil2.info("OCR.DictionaryUpdateAgentProxy", LogHelper.newLogBuilder("decryptTempFile() encryptDictData.length = ").append(readFileToString.length()).toString());
        byte[] aesDecrypt = CryptoUtil.aesDecrypt(secretKey, CryptoUtil.hexToBytes(readFileToString));
        if (aesDecrypt == null) {
            return false;
        }
        ParcelFileDescriptor parcelFileDescriptor = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            parcelFileDescriptor = this.context.getContentResolver().openFileDescriptor(uri, "wa");
            if (parcelFileDescriptor != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                outputStreamWriter = new OutputStreamWriter(new FileOutputStream(fileDescriptor), StandardCharsets.UTF_8);
                outputStreamWriter.write(new String(aesDecrypt, StandardCharsets.UTF_8));
                outputStreamWriter.flush();
            }
            return true;
        } catch (Exception e) {
            LogUtil2.error("OCR.DictionaryUpdateAgentProxy", "open, exception = " + e);
            return false;
        } finally {
            // The writer is closed before the descriptor it wraps, so its buffered text is flushed
            // while the descriptor is still open.
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    LogHelper.logException(e, LogHelper.newLogBuilder("fileWriter.close(), exception = "), "OCR.DictionaryUpdateAgentProxy");
                }
            }
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    LogHelper.logException(e, LogHelper.newLogBuilder("pFD.close(), exception = "), "OCR.DictionaryUpdateAgentProxy");
                }
            }
        }
    }
}
