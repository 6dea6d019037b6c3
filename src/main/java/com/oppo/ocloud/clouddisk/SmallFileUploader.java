/*
 * Uploads one file in a single request, encrypted under a fresh AES key that is itself
 * RSA-encrypted with the stored public key and sent hex-encoded as a request option. upload reads
 * the source either from a path or from a content-URI descriptor, checks that it exists and is
 * non-empty, encrypts it whole into memory, adds a CRC32 of the ciphertext, and hands it to the
 * CloudDiskSyncClient with a progress listener and a cancel checker. After each attempt it records
 * a stat. On retryable errors it reloads the record, waits two seconds, may swap the host or
 * public key, and calls itself again.
 */
package com.oppo.ocloud.clouddisk;

import app.upload.response.ResponseInfo;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.sdk.stream.ExtraInfoGallery;
import com.android.ex.chips.util.CloudUtils;
import app.upload.crypto.AppContext;
import app.upload.crypto.CloudSettings;
import app.upload.crypto.ParamMap;
import app.upload.response.UploadData;
import app.upload.response.UserAgent;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SmallFileUploader implements Uploader {
    /**
     * Assigned from syncParams before the request and read afterwards for the file path, module
     * and MD5 of the stat.
     */
    StreamSyncFileParams params;
    boolean started = false;
    /** When progress was last posted, and whether any post is done (see SmallUploadProgressListener). */
    long lastProgressTime = 0;
    boolean progressNotified = false;
    long uploadedBytes = 0;
    /**
     * Rebuilt on every attempt so it refers to the current record, then passed to uploadFile.
     */
    private app.upload.response.UploadCancelChecker cancelChecker = null;
    /**
     * Upload host; the url is built from it on each attempt, and a host-invalid response replaces
     * it before the retry.
     */
    private String host = null;
    /**
     * Counts the retries granted for status -9; as an instance field it carries over recursive
     * retries and later calls on the same uploader.
     */
    private int mismatchCount = 0;

    /**
     * Returns the client's SyncPayload, or one whose header signals no bucket, an invalid file or
     * an encryption failure; retry counts the attempts so far and is passed, incremented, to the
     * recursive call. An RSA failure throws RuntimeException instead of returning.
     */
    public SyncPayload upload(CloudDiskSyncClient requester, StreamSyncFileParams syncParams, SyncInfo record, int retry) {
        LogUtil2.debug("CloudDiskFileUploader"," upload small file");
        String path = syncParams.getFilePath();
        FileDescriptor fd = null;
        File file = null;
        ParcelFileDescriptor pfd = null;
        // Without a URI the path is used as a File; with one, the descriptor comes from the
        // ContentResolver, and pfd must be closed on every exit below.
        if (syncParams.getFileUri() == null) {
            file = new File(path);
            LogUtil2.debug("CloudDiskFileUploader"," upload small file from filePath");
        } else {
            Uri uri = syncParams.getFileUri();
            try {
                pfd = AppComponentImpl.getInstance().getContext().getContentResolver().openFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (pfd != null) {
                fd = pfd.getFileDescriptor();
            }
            LogUtil2.debug("CloudDiskFileUploader"," upload small file from fileUri");
        }

        if (fd == null) {
            LogUtil2.debug("CloudDiskFileUploader"," upload small fileDescriptor is null");
        }
        if (file == null) {
            LogUtil2.debug("CloudDiskFileUploader"," upload small file is null");
        }
        String extra = syncParams.getExtraInfo();
        this.params = syncParams;
        cancelChecker = new UploadCancelChecker(this, record);

        ParamMap options = new ParamMap();

        UploadData data = new UploadData();
        String strKey = null;
        // One SecureRandom serves both the KeyGenerator and the fallback below.
        SecureRandom random = new SecureRandom();

        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(128, random);
            SecretKey key = kgen.generateKey();
            byte[] keyBytes = key.getEncoded();
            strKey = AesUtil.toHex(keyBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            byte[] keyBytes = new byte[16];
            random.nextBytes(keyBytes);
            strKey = AesUtil.toHex(keyBytes);
        }
        String module = syncParams.getModule();
        host = PreProcessManager.getHost(syncParams.getModule(), false, null);
        String url = host + "/v1/upload";

        byte[] encryptedKey = null;

        // The hex key is decoded back to raw bytes for RSA; the stored public key is hex of an
        // X.509 encoded key.
        byte[] keyBytes = AesUtil.fromHex(strKey);
        byte[] publicKeyBytes = AesUtil.fromHex(PrefUtils.getPublicKey(AppContext.get()));
        try {
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encryptedKey = cipher.doFinal(keyBytes);
        } catch (Exception e) {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException ignored) {
                }
            }
            throw new RuntimeException(e);
        }

        // The server receives the AES key only in this RSA-encrypted, hex-encoded form.
        options.put("ocloud-encode-num", AesUtil.toHex(encryptedKey));
        options.put("OCLOUD-MD5", syncParams.getMd5());
        options.put("module", module);
        // For album uploads, orientation and MIME type come from the JSON extra info; if parsing
        // yields null, these headers are omitted.
        if (syncParams.getModule().equals("album")) {
            ExtraInfoGallery infoGallery = CloudUtils.fromJson(extra, ExtraInfoGallery.class);
            if (infoGallery != null) {
                options.put("OCLOUD-IMAGE-DIRECTION", String.valueOf(infoGallery.getOrientation()));
                options.put("OCLOUD-MIME-TYPE", infoGallery.getMimeType());
            }
        }
        options.put("module", module);
        SyncPayload result = new SyncPayload(null, null);

        // With no bucket set, hosts for the module are refreshed once and the bucket is checked
        // again before giving up with noBucket.
        if (TextUtils.isEmpty(CloudSettings.getBucket(CloudApplication.appContext))) {


            PreProcessManager.refreshHosts(module);

            if (TextUtils.isEmpty(CloudSettings.getBucket(CloudApplication.appContext))) {

                LogUtil2.error("CloudDiskFileUploader", "fatal error upload can not find bucket");
                result.setHeader(ResponseInfo.noBucket());
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                    }
                }
                return result;
            }

        }
        data.key = record.getImageMime();
        // options is shared by reference, so the crc32 entry added below still reaches the
        // request.
        data.options = options;
        data.token = UserAgent.getInstance().userAgent;
        SmallUploadProgressListener progress = new SmallUploadProgressListener(this, syncParams);

        // Descriptor branch: a non-empty path that no longer exists counts as invalid even though
        // the bytes come from the descriptor; the size is measured through the URI.
        if (fd != null) {
            String filePath = params.getFilePath();
            if (!TextUtils.isEmpty(filePath) && !new File(filePath).exists()) {
                result.setHeader(ResponseInfo.fileInvalid());
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                    }
                }
                return result;
            }

            long fileSize = CloudUtils3.getFileSize(AppContext.get(), syncParams.getFileUri());
            if (fileSize == 0) {
                result.setHeader(ResponseInfo.fileInvalid());
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                    }
                }
                return result;
            }
            // The whole file is encrypted into memory; null or empty ciphertext is reported as a
            // message, not an exception.
            byte[] encryptedData = AesUtil.encryptFileDescriptor(strKey, fd);
            if (encryptedData == null || encryptedData.length <= 0) {
                result.setHeader(ResponseInfo.fromMessage("encrypt file failure"));
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                    }
                }
                return result;
            }
            // The CRC32 covers the encrypted bytes, exactly what is sent as data.data.
            long crc = CloudUtils3.crc32Range(encryptedData, 0, encryptedData.length);
            data.data = encryptedData;
            options.put("crc32", "" + crc);


        } else {
            // Path branch, also reached when the URI could not be opened; here pfd stays null, so
            // the returns below close nothing.
            if (file == null || !file.exists()) {
                result.setHeader(ResponseInfo.fileInvalid());
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                    }
                }
                return result;
            }
            if (file.length() == 0) {
                result.setHeader(ResponseInfo.fileInvalid());
                return result;
            }

            byte[] encryptedData = AesUtil.encryptFile(strKey, file);
            if (encryptedData == null || encryptedData.length <= 0) {
                result.setHeader(ResponseInfo.fromMessage("encrypt file failure"));
                return result;
            }
            long crc = CloudUtils3.crc32Range(encryptedData, 0, encryptedData.length);
            data.data = encryptedData;
            options.put("crc32", "" + crc);

        }

        result = requester.uploadFile(url, data, progress, cancelChecker);

        // One stat is recorded per attempt, before the retry decision, so each retry adds its own
        // success or failure entry; sizes are recorded as 0.
        SyncRecord stat = new SyncRecord();
        stat.module = params.getModule();
        stat.syncType = 1;
        stat.filePath = params.getFilePath();
        stat.syncDate = String.valueOf(System.currentTimeMillis());
        if (result != null && result.getHeader() != null && result.getHeader().isSuccess()) {
            stat.successCount = 1;
            stat.successSize = 0L;
        } else {
            stat.failCount = 1;
            stat.failSize = 0L;
        }
        stat.md5 = params.getMd5();
        RecordManager.getInstance().addRecord(stat);

        ResponseInfo header = result.getHeader();
        int code = header.statusCode;

        // Status -9 retries past the retry limit, but no more than 3 times.
        if (header.canRetry() && (retry < 3 || code == -9) && (code != -9 || ++mismatchCount <= 3)) {
            retry = retry + 1;

            // The record is reloaded from its content URI so that the retry sees its current
            // values.
            final ContentResolver resolver = AppContext.get().getContentResolver();
            final Cursor c = resolver.query(record.getUri(), null, null, null, null);
            try {
                if (c != null && c.moveToFirst()) {
                    SyncInfo.SyncInfoReader reader = new SyncInfo.SyncInfoReader(resolver, c);
                    reader.fillSyncInfo(record);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException ignored) {
                    }
                }
                return result;
            }
            // A host-invalid response asks PreProcessManager for another host, passing the failing
            // one; a new public key is accepted only if its string length equals the stored key's.
            if (header.isHostInvalid()) {
                host = PreProcessManager.getHost(record.getModule(), true, host);
            } else if (header.needsPublicKeyUpdate()) {
                String newPk = (String) header.headers.get("publicKey");
                Context context = AppContext.get();
                if (newPk != null) {
                    String prePk = PrefUtils.getPublicKey(context);
                    if (newPk.length() == prePk.length()) {
                        PrefUtils.setPublicKey(context, newPk);

                    }
                }
            }

            LogUtil2.error("CloudDiskFileUploader", "small file upload retry:" + retry + " httpcode:" + header.serverCode + " mStatuseCode:" + header.statusCode);

            // The nested call generates a fresh AES key, reads the current public key and opens
            // its own descriptor, while this level's pfd stays open until it returns.
            result = upload(requester, syncParams, record, retry);
        }

        if (pfd != null) {
            try {
                pfd.close();
            } catch (IOException e) {
            }
        }


        return result;
    }


}
