/*
 * Runs in the background to pack a session's files into logFiles.zipFile. It always adds the log,
 * mem and info files, and also the extra files list when includeAllFiles is set. If uploading is
 * enabled and a non-empty URL is available, it sends the zip and the device IMEI as a multipart
 * POST through OkHttp. The outcome is stored in uploadResult, and an UploadFinishRunnable is
 * posted to apply it to the manager. Failing to create the zip gives RESULT_IO_ERROR. When
 * uploading is enabled, a missing successful response gives RESULT_PERMISSION_DENIED.
 */
package com.coloros.cloud.developer;

import android.content.Context;
import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.developer.sync.DeviceIdentity;
import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadTask implements Runnable {
    private static String logTag = "DeveloperUploadTask";

    static final int RESULT_SUCCESS = 0;
    static final int RESULT_IO_ERROR = 1;
    static final int RESULT_PERMISSION_DENIED = 2;

    private final Context context;
    private final DeveloperManager.LogFiles logFiles;
    /**
     * Comes from startUpload's isot; when true, the files list is zipped as well.
     */
    private final boolean includeAllFiles;

    /**
     * False until setUploadEnabled is called; while false the zip is only built and kept.
     */
    private boolean uploadEnabled;

    /**
     * Read by UploadFinishRunnable after run ends.
     */
    int uploadResult;
    UploadCallback callback;

    public UploadTask(Context context, DeveloperManager.LogFiles logFiles, boolean isot) {
        this.uploadResult = RESULT_SUCCESS;
        this.context = context;
        this.logFiles = logFiles;
        this.includeAllFiles = isot;

        this.uploadEnabled = false;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Reset at the start of each run, so a rerun does not keep the previous result.
        uploadResult = RESULT_SUCCESS;

        boolean hasError = false;
        CloudUtils.ensureParentDirectory(logFiles.zipFile);

        ZipOutputStream out = null;
        try {
            try {
                out = new ZipOutputStream(new FileOutputStream(logFiles.zipFile));
            } catch (FileNotFoundException e) {
                // Turned into a plain IOException so the single catch below marks the zip as
                // failed.
                throw new IOException();
            }
            // addLogFiles handles per-file errors itself, so only failing to open the zip reaches
            // the catch below. A partly written archive still counts as built.
            addLogFiles(out);

        } catch (IOException e) {
            e.printStackTrace();
            hasError = true;
        } finally {
            CloudUtils.closeSilently(out);
        }

        if (hasError) {
            uploadResult = RESULT_IO_ERROR;
        } else {
            // With uploading enabled, anything other than a successful HTTP response, including
            // sending no request at all, results in RESULT_PERMISSION_DENIED.
            if (uploadEnabled) {
                boolean success = false;
                String url = null;
                LogUtil2.debug(logTag, "doUploadZipArchive url " + url);
                if (!TextUtils.isEmpty(url)) {
                    final MediaType MEDIA_TYPE_OCTET = MediaType.parse("application/octet-stream");
                    LogUtil2.debug(logTag, " doUploadZipArchive response " + logFiles.zipFile.getAbsolutePath());

                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    OkHttpClient client = clientBuilder.build();


                    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                    bodyBuilder.setType(MultipartBody.FORM);
                    // The form has two parts: the device IMEI as a plain field, and the zip as an
                    // octet-stream file part named after the zip.
                    bodyBuilder.addPart(MultipartBody.Part.createFormData("imei", null,
                            RequestBody.create(null, DeviceIdentity.getImei(context))));
                    bodyBuilder.addPart(MultipartBody.Part.createFormData("devfile", logFiles.zipFile.getName(),
                            RequestBody.create(MEDIA_TYPE_OCTET, logFiles.zipFile)));
                    MultipartBody requestBody = bodyBuilder.build();
                    Request.Builder hb = new Request.Builder();
                    hb.addHeader("Connection", "Keep-Alive");
                    hb.addHeader("Charsert", "UTF-8");
                    hb.url(url);
                    hb.method("POST", requestBody);
                    Request request = hb.build();
                    Call call;
                    Response response = null;
                    try {
                        call = client.newCall(request);
                        // execute blocks this background thread until the response arrives. An
                        // IOException leaves response null, which counts as failure.
                        response = call.execute();
                    } catch (IOException e) {
                        LogUtil2.errorWithThrowable(logTag, " IOException ", e);
                    }
                    LogUtil2.debug(logTag, " doUploadZipArchive response " + response);
                    if (response != null) {
                        LogUtil2.debug(logTag, " doUploadZipArchive response.isSuccessful() " + response.isSuccessful());
                        success = response.isSuccessful();
                    }
                    CloudUtils.closeQuietly(response);
                }
                if (!success) {
                    uploadResult = RESULT_PERMISSION_DENIED;
                } else {
                    uploadResult = RESULT_SUCCESS;
                }
            } else {
                // With uploading disabled the result is success and the zip stays on disk.
                uploadResult = RESULT_SUCCESS;
            }
        }

        // the local zip is deleted only after a successful upload
        if (uploadResult == RESULT_SUCCESS && uploadEnabled) {
            CloudUtils.deleteFile(logFiles.zipFile);
        }

        // The result reaches the manager only through this posted runnable, not from this thread.
        ThreadUtils.runOnMainThread(new UploadFinishRunnable(this));
    }

    public void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    /**
     * The call order sets the entry order: log, mem, info, then the extra files.
     */
    private void addLogFiles(ZipOutputStream out) {
        addFileToZip(out, logFiles.logFile);
        addFileToZip(out, logFiles.memFile);
        addFileToZip(out, logFiles.infoFile);

        if (includeAllFiles) {
            for (File file : logFiles.files) {
                addFileToZip(out, file);
            }
        }
    }

    private void addFileToZip(ZipOutputStream out, File addFile) {
        if (addFile == null) {
            return;
        }

        // Missing files and directories are skipped without error, so the archive may hold fewer
        // than three entries.
        if (!addFile.isFile()) {
            return;
        }

        FileInputStream in = null;
        // Entries use the bare file name, so the archive has no folders.
        ZipEntry entry = new ZipEntry(addFile.getName());
        try {
            out.putNextEntry(entry);
            try {
                try {
                    in = new FileInputStream(addFile);
                    CloudUtils.copyStream(in, out);
                } finally {
                    CloudUtils.closeSilently(in);
                }
            } finally {
                // Closed even when the copy fails, so the next file can start its own entry.
                out.closeEntry();
            }
        } catch (IOException e) {
            // A failure on one file is printed and the remaining files are still added.
            e.printStackTrace();
        }
    }

    /**
     * Has no methods; UploadFinishRunnable casts the instance to TaskListener to reach the
     * manager.
     */
    public static interface UploadCallback {
    }
}
