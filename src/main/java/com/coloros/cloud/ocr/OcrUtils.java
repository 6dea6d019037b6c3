/*
 * Static helpers for the OCR flow: an allow-list of caller packages, free-space checks on external
 * storage, and a mapping from numeric result codes to short labels used in messages.
 */
package com.coloros.cloud.ocr;

import android.os.Environment;

import java.io.File;

public class OcrUtils {

    public static final String[] allowedPackages = {
            "com.coloros.gallery3d",
            "com.oppo.ocloudsdkdemo"
    };

    /**
     * Exact string match against allowedPackages; a null or differently cased name returns false.
     */
    public static boolean isAllowedPackage(String packageName) {
        for (String pkgName : allowedPackages) {
            if (pkgName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strictly more than 1073741824 bytes (2^30) is required, so exactly that much free space
     * returns false; a null storage directory also returns false.
     */
    public static boolean hasOneGbFreeSpace() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory == null) {
            return false;
        }
        return (externalStorageDirectory.getFreeSpace() > 1073741824L);
    }

    public static boolean hasStorageSpace() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory == null) {
            return false;
        }
        // True as soon as any byte is free.
        return (externalStorageDirectory.getFreeSpace() > 0L);
    }

    /**
     * Codes not listed map to "fail"; for example 2222 gives "no_any_data" and 1 gives "fail".
     */
    public static String getResultMessage(int code) {
        String result = "fail";
        if (code == 0) {
            result = "success";
        } else if (code == 5000) {
            result = "server_error";
        } else if (code == 55555) {
            result = "drop_ocr_history";
        } else if (code == 55550) {
            result = "ignore_server_result";
        } else if (code == 2222) {
            result = "no_any_data";
        } else if (code == 3004) {
            result = "unmodified";
        } else if (code == 2000) {
            result = "model_upgrading";
        } else if (code == 55559) {
            result = "drop_scene_history";
        }
        return result;
    }

}
