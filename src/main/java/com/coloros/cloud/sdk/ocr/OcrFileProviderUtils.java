/*
 * Helpers for files shared through the cloud app's FileProvider under a sync path. They build
 * content Uris for dictionary and OCR data, compare a file's MD5 with a value carried in a Bundle,
 * and delete such files through the ContentResolver. The dictionary and OCR variants differ only
 * in the folder and the Bundle keys they pass to the private makeUri, checkDataMD5 and
 * deleteBundleFile. A received Bundle can be checked with checkDictDataMD5 or checkOrcDataMD5, and
 * its file removed with the matching delete method.
 */
package com.coloros.cloud.sdk.ocr;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.cloud.sdk.utils.LogUtil;
import com.coloros.cloud.sdk.utils.MD5Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OcrFileProviderUtils {
    private static final String TAG = "OcrFileProviderUtils";

    /**
     * Bundle keys for a file's Uri string and its expected MD5, one pair for dictionary data and
     * one for OCR data.
     */
    public static final String DICT_DATA_URI = "dict_data_uri";
    public static final String DICT_DATA_MD5 = "dict_data_md5";

    public static final String OCR_DATA_URI = "ocr_data_uri";
    public static final String OCR_DATA_MD5 = "ocr_data_md5";

    public static final String DICT_DIR = "dict_data";
    public static final String OCR_DIR = "ocr_data";

    private static final String BASE_URI_PATH = "content://com.coloros.cloud.FileProvider/sync/";

    /**
     * Returns the folder string for a module, ending in a slash; module is not checked, so an
     * empty one gives an empty path segment.
     */
    public static String makeDictFolder(String module) {
        return BASE_URI_PATH + DICT_DIR + "/" + module + "/";
    }

    public static Uri makeDictUri(String module, String name, String action, boolean isDict) {
        return makeUri(DICT_DIR, module, name, action, isDict);
    }

    public static Uri makeOcrUri(String module, String name, String action, boolean isDict) {
        return makeUri(OCR_DIR, module, name, action, isDict);
    }

    /**
     * Formats milliseconds as a 17-digit stamp running from year to milliseconds, using the
     * default locale and time zone.
     */
    private static String getStringDate(long time) {
        Date currentTime = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        return formatter.format(currentTime);
    }

    /**
     * Returns null if module, name or action is empty. A dictionary file is named
     * name_action_result_ followed by the stamp; any other file is name_action with the stamp
     * appended directly. So name a and action b give a_b_result_ or a_b, each followed by 17
     * digits.
     */
    private static Uri makeUri(String root, String module, String name, String action, boolean isDict) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(name) || TextUtils.isEmpty(action)) {
            LogUtil.e(TAG, "makeUri module = " + module + ", syncType = " + name + ", operation = " + action);
            return null;
        }

        String file = "";
        if (isDict) {
            file = name + "_" + action + "_result_" + getStringDate(System.currentTimeMillis());
        } else {
            file = name + "_" + action + getStringDate(System.currentTimeMillis());
        }

        return Uri.parse(BASE_URI_PATH + root + "/" + module + "/" + file);
    }

    /**
     * Returns false for a null context, a null Uri or an empty md5; otherwise the given value must
     * equal the computed one exactly, case included, since String.equals is used.
     */
    public static boolean checkMD5(Context context, final Uri uri, final String md5) {
        if (context == null) {
            LogUtil.w(TAG, "checkMD5 context is null");
            return false;
        }

        if (uri == null) {
            LogUtil.w(TAG, "checkMD5 uri is null");
            return false;
        }

        if (TextUtils.isEmpty(md5)) {
            LogUtil.w(TAG, "checkMD5 md5 is empty");
            return false;
        }

        String fileMD5 = MD5Utils.getMD5(context, uri);
        if (md5.equals(fileMD5)) {
            return true;
        }

        LogUtil.w(TAG, "checkMD5 md5 = " + md5 + ", fileMD5 = " + fileMD5);
        return false;
    }

    /**
     * A Bundle with no Uri string passes, since there is no file to check. A Uri with a missing or
     * mismatched MD5 fails, and so does a null context or a null or empty Bundle.
     */
    private static boolean checkDataMD5(Context context, final Bundle bundle, String dataUri, String dataMD5) {
        if (context == null) {
            LogUtil.w(TAG, "checkDataMD5 context is null");
            return false;
        }

        if (bundle == null || bundle.isEmpty()) {
            LogUtil.w(TAG, "checkDataMD5 bundle is empty");
            return false;
        }

        String url = bundle.getString(dataUri);
        LogUtil.w(TAG, "checkDataMD5 add uriStr = " + url);
        if (!TextUtils.isEmpty(url)) {
            String md5 = bundle.getString(dataMD5);
            if (!TextUtils.isEmpty(md5) && checkMD5(context, Uri.parse(url), md5)) {
                return true;
            }
            return false;
        }

        return true;
    }

    public static boolean checkDictDataMD5(Context context, final Bundle bundle) {
        return checkDataMD5(context, bundle, DICT_DATA_URI, DICT_DATA_MD5);
    }

    public static boolean checkOrcDataMD5(Context context, final Bundle bundle) {
        return checkDataMD5(context, bundle, OCR_DATA_URI, OCR_DATA_MD5);
    }

    /**
     * Does nothing for a null context, a null or empty Bundle, a null resolver or an empty Uri
     * string; the delete count is ignored.
     */
    private static void deleteBundleFile(Context context, final Bundle bundle, String dataUri) {
        if (context == null) {
            LogUtil.e(TAG, "deleteBundleFile context is null");
            return;
        }

        if (bundle == null || bundle.isEmpty()) {
            LogUtil.e(TAG, "deleteBundleFile bundle is empty");
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            String uriStr = bundle.getString(dataUri);
            if (!TextUtils.isEmpty(uriStr)) {
                contentResolver.delete(Uri.parse(uriStr), null, null);
            }
        }
    }

    public static void deleteDictBundleFile(Context context, final Bundle bundle) {
        deleteBundleFile(context, bundle, DICT_DATA_URI);
    }

    public static void deleteOrcBundleFile(Context context, final Bundle bundle) {
        deleteBundleFile(context, bundle, OCR_DATA_URI);
    }

    /**
     * Deletes the Uri through the ContentResolver and does nothing when the context or the Uri is
     * null.
     */
    public static void deleteFile(Context context, final Uri uri) {
        if (context == null) {
            LogUtil.e(TAG, "deleteFile context is null");
            return;
        }

        if (uri == null) {
            LogUtil.w(TAG, "deleteFile uri is null");
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            contentResolver.delete(uri, null, null);
        }
    }
}
