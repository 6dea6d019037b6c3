/*
 * Sends one image to the real-time OCR endpoint and turns the reply into a CloudOcrResult.
 * recognizeAsync and recognizeSync both delegate to doRecognize and differ only in how they
 * deliver results and failures. doRecognize makes a fresh AES session key and sends it
 * RSA-encrypted under the stored OCR public key. It attaches a token built from the encrypted
 * IMEI, a timestamp and the image's CRC32, posts the raw bytes, and reports the outcome as an
 * analytics event. When the server answers with code 3333, the public key from the reply is saved
 * for later calls.
 */
package com.coloros.cloud.realtimeocr.request;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.realtimeocr.bean.RealTimeOcrResponse;
import com.coloros.cloud.realtimeocr.crypto.OcrStringCipher;
import com.coloros.cloud.sdk.realtimeocr.CloudOcrResult;
import com.coloros.cloud.sdk.realtimeocr.IOcrObserver;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;

import text.LogHelper;
import app.upload.crypto.CryptoUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RealTimeOcrRequest implements RealTimeOcrRequestApi {
    private static final String TAG_LOG = "RealTimeOcrRequest";

    /**
     * Results go to the observer instead of being returned: onResult for a non-null result,
     * onError(-1, ...) for a null result or for any exception. That includes a RemoteException
     * thrown by the observer's own onResult; a RemoteException from the onError call in the catch
     * block is only logged.
     */
    public void recognizeAsync(Context context, byte[] scr, String language, String appId, String thirdVersion, IOcrObserver observer) {

        Log.i(TAG_LOG, "requestOcrRecognize start");
        try {
            // A null image is rejected with code 1001 before any key generation or network work.
            if (scr == null) {
                observer.onError(1001, "scr is null");
                Log.e(TAG_LOG, "requestOcrRecognize scr is null");
                return;
            }
            Log.i(TAG_LOG, "requestOcrRecognize scr length = " + scr.length);
            CloudOcrResult o = doRecognize(context, scr, language, appId, thirdVersion);
            if (observer != null) {
                if (o != null) {
                    observer.onResult(o);
                } else {
                    observer.onError(-1, "no response");
                }
            }
        } catch (Exception e) {
            Log.e(TAG_LOG, "requestOcrRecognize failed. error = " + e.getMessage());
            if (observer != null) {
                try {
                    observer.onError(-1, "requestOcrRecognize failed. error = " + e.getMessage());
                } catch (RemoteException re) {
                    Log.e(TAG_LOG, "requestOcrRecognize onError failed. error = " + re.getMessage());
                }
            }
        }
    }

    /**
     * Returns null both when doRecognize produces no result and when it throws, so callers cannot
     * tell the two apart.
     */
    public CloudOcrResult recognizeSync(Context context, byte[] scr, String language, String appId, String thirdVersion) {

        Log.d(TAG_LOG, "requestOcrRecognize start");

        try {
            return doRecognize(context, scr, language, appId, thirdVersion);
        } catch (Exception e) {
            Log.e(TAG_LOG, "requestOcrRecognize failed. error = " + e.getMessage());
            return null;
        }
    }

    private static CloudOcrResult doRecognize(Context context, byte[] data, String language, String appId, String thirdVersion) throws Exception {
        String encryptImei = CloudDeviceInfo.getEncryptedImei(context);
        String timestamp = String.valueOf(System.currentTimeMillis());

        // The CRC32 of the whole image goes into the OCLOUD-CRC32 header and into the plain token
        // below.
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        String checksum = String.valueOf(crc32.getValue());

        // A new 128-bit AES key is made for every call and lives only in this method.
        KeyGenerator key_gen = KeyGenerator.getInstance("AES");
        key_gen.init(128, null);
        SecretKey symmetricKey = key_gen.generateKey();

        // Base64 flag 0 is DEFAULT, which ends the output with a line break; stripping whitespace
        // leaves 24 characters for the 16-byte key. This exact text is used twice: RSA-encrypted
        // for OCLOUD-ENCRYPTKEY, and as the XOR key for the access token.
        String symmetricKeyBase64 = Base64.encodeToString(symmetricKey.getEncoded(), 0).replaceAll("\\s", "").trim();
        // The base64 text's UTF-8 bytes are RSA-encrypted with the key from
        // PrefUtils.getRealTimeOcrPublicKey, which gets the long literal as its second argument,
        // and the result is hex-encoded.
        String encrypted_s = OcrStringCipher.toHex(CloudUtils.encryptWithRsa(
                symmetricKeyBase64.getBytes("UTF-8"), PrefUtils.getRealTimeOcrPublicKey(CloudApplication.appContext,
                        "30819f300d06092a864886f70d010101050003818d0030818902818100baa16148db917b801a19dc6575e9314d958ce5403581cee0f04e4607b833fc5f14edd1ba7ce72faa46c19eeae02dff3789e60ce85f94a29d3593b611aa0fe69b062025ddc43584dc1e640f5087636f82071969b5f47ce910315dc5589b691a43afdc3f2056080dc80033f04489fcdcccb8f79a4492dda8cc452059ccdeb87d190203010001")));
        String plainToken = encryptImei + "||" + timestamp + "||" + checksum;
        final byte[] sessionKey = symmetricKey.getEncoded();
        // The session key goes to CryptoUtil.aesEncrypt in its 32-character hex form (16 bytes
        // times 2), and the ciphertext is hex-encoded.
        String cipherToken = OcrStringCipher.toHex(CryptoUtil.aesEncrypt(OcrStringCipher.toHex(sessionKey), plainToken.getBytes(StandardCharsets.UTF_8)));
        // The hex ciphertext is XOR-encoded with the 24-character base64 key text and hex-encoded
        // again, which doubles its length.
        String accessToken = OcrStringCipher.xorEncodeToHex(cipherToken, symmetricKeyBase64);

        // Starts from the shared headers that carry no user token; the OCR-specific entries are
        // added on top and replace any entry with the same name.
        HashMap<String, String> httpHeaders = HttpClientHelper.buildNonTokenHttpRequestHeaders(context);
        httpHeaders.put("OCLOUD-ACCESSTOKEN", accessToken);
        httpHeaders.put("OCLOUD-APPID", appId);
        httpHeaders.put("OCLOUD-ENCRYPTKEY", encrypted_s);
        httpHeaders.put("OCLOUD-LANG", language);
        httpHeaders.put("OCLOUD-THIRD-VERSION", thirdVersion);
        httpHeaders.put("OCLOUD-CRC32", checksum);
        httpHeaders.put("Content-Type", "application/octet-stream");
        httpHeaders.put("OCLOUD-TIMESTAMP", timestamp);
        LogUtil2.debug(TAG_LOG, "plainToken = " + cipherToken);

        // The image bytes are sent unchanged as the body; only the headers carry encrypted data.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data, 0, data.length);
        Response response = null;
        CloudOcrResult ocrResult = null;
        try {
            String url = DefaultURLFactory.getInstance().get(38, 0, null);
            // Returning here still runs the finally block but skips the analytics report below.
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            response = HttpClientHelper.getInstance().post(httpHeaders, url, body);
            if (response != null) {
                // The body is read into a string once; that same string is parsed here and later
                // stored in CloudOcrResult.mJson. The body is closed right after, and the whole
                // response again in finally.
                String json = response.body().string();
                RealTimeOcrResponse realTimeOcrResponse =
                        (RealTimeOcrResponse) CloudUtils.fromJson(json,
                                RealTimeOcrResponse.class);
                ResponseBody orgBody = response.body();
                if (orgBody != null) {
                    orgBody.close();
                }
                if (realTimeOcrResponse != null) {
                    // A successful reply becomes the result, and its error code is the HTTP
                    // status, not the server's errCode.
                    if (realTimeOcrResponse.isSuccessful()) {
                        ocrResult = convertToOcrResult(response, json, language);
                    } else {
                        // Code 3333 carries a new public key, which is saved through the setter
                        // paired with the getter used for ENCRYPTKEY above. This call still ends
                        // with a null result.
                        if (3333 == realTimeOcrResponse.getErrCode()) {
                            if (realTimeOcrResponse.getData() != null) {
                                String publicKey = realTimeOcrResponse.getData().mPublicKey;
                                if (!TextUtils.isEmpty(publicKey)) {
                                    PrefUtils.setRealTimeOcrPublicKey(CloudApplication.appContext, publicKey);
                                }
                                LogUtil2.info(TAG_LOG, "set public key end.");
                            } else {
                                LogUtil2.error(TAG_LOG, "requestOcrRecognize failed. error =  3333 but data is null.");
                            }
                        } else {
                            LogUtil2.error(TAG_LOG, "requestOcrRecognize failed. realTimeOcrResponse is null");
                        }
                    }
                } else {
                    LogUtil2.error(TAG_LOG, "requestOcrRecognize failed. realTimeOcrResponse is null");
                }
            } else {
                LogUtil2.error(TAG_LOG, "requestOcrRecognize failed. response is null");
            }
        } catch (CloudException e) {
            // Cloud and I/O errors are logged and swallowed, leaving ocrResult null. Other
            // exceptions, and any thrown before this try, propagate to recognizeAsync or
            // recognizeSync.
            LogUtil2.error(TAG_LOG, "requestServiceImpl failed. error = " + e.getMessage());
        } catch (IOException ie) {
            LogUtil2.error(TAG_LOG, "requestServiceImpl failed. error = " + ie.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
        }
        LogUtil2.debug(TAG_LOG, "requestOcrRecognize end.");

        // The value is -1 when no result was produced, otherwise the HTTP status, e.g. "200" for
        // an accepted request.
        int httpCode = ocrResult == null ? -1 : ocrResult.mErrorCode;
        // Reporting is wrapped so that a failure here cannot change or replace the returned
        // result.
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("realtime_call_language", language);
            param.put("realtime_call_app_id", appId);
            param.put("realtime_call_version", thirdVersion);
            param.put("http_code", String.valueOf(httpCode));
            CloudUtils.reportCommonEvent("event_realtime_call_info", param);
        } catch (Exception e) {
            // ignore
        }
        return ocrResult;
    }

    /**
     * Copies the HTTP success flag, status code and message, the raw JSON and the request language
     * into a CloudOcrResult. doRecognize calls it only with a non-null response; the else branch
     * leaves mJson and mLanguage unset.
     */
    private static CloudOcrResult convertToOcrResult(Response response, String json, String language) {
        CloudOcrResult result = new CloudOcrResult();
        if (response != null) {
            result.mIsSuccessful = response.isSuccessful();
            result.mErrorCode = response.code();
            result.mErrMsg = response.message();
            result.mLanguage = language;
            result.mJson = json;
        } else {
            result.mIsSuccessful = false;
            result.mErrorCode = -1;
        }
        LogHelper.appendAndLog(new StringBuilder("convert2OcrResult() result code = ").append(result.mErrorCode).append(", json = "),
                result.mJson, TAG_LOG);
        return result;
    }
}
