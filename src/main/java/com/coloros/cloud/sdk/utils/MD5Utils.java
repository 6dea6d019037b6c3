/*
 * Computes MD5 digests of strings, byte arrays or the content behind a Uri and returns them as
 * lowercase hexadecimal strings. All three entry points end in convertToHexString. Failures are
 * logged through LogUtil and answered with null, except in the byte-array form, which falls back
 * to a hash-code string when MD5 is unavailable.
 */
package com.coloros.cloud.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    private static final String TAG = "MD5Utils";
    /**
     * Read chunk size for the Uri form; the digest is the same for any chunk size.
     */
    private static final int BYTE_BUFFER_LENGTH = 1024;

    private static String convertToHexString(byte[] byteArray) {
        // Null or empty input gives null rather than an empty string.
        if (byteArray == null || byteArray.length == 0) {
            return null;
        }

        StringBuffer md5StrBuff = new StringBuffer("");
        int value;
        for (int i = 0; i < byteArray.length; i++) {
            value = byteArray[i];
            // Java bytes are signed; for example, byte -1 becomes 255 and is written as "ff".
            if (value < 0) {
                value += 256;
            }
            // Pads to two digits; for example, byte 10 gives "0a", so a 16-byte MD5 digest always
            // becomes 32 characters.
            if (value < 16) {
                md5StrBuff.append("0");
            }
            md5StrBuff.append(Integer.toHexString(value));
        }
        return md5StrBuff.toString();
    }

    public static String getMD5(String str, String encoding) {
        if (str == null) {
            return null;
        }

        try {
            // A null encoding means UTF-8; an unknown encoding name lands in the catch and returns
            // null.
            if (encoding == null) {
                encoding = "UTF-8";
            }
            return getMD5(str.getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, "getMD5 e = " + e);
            return null;
        }
    }

    /**
     * The parameter is the input data to hash, not a hash.
     */
    public static String getMD5(byte[] hash) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(hash);
            return convertToHexString(messagedigest.digest());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "getMD5 e = " + e);
            // The fallback is the decimal hash code of the bytes decoded with the default charset,
            // not a 32-character hex digest, so it cannot be compared with normal results.
            return String.valueOf(new String(hash).hashCode());
        }
    }

    public static String getMD5(Context context, Uri uri) {
        if (context == null) {
            LogUtil.e(TAG, "getMD5 context is null");
            return null;
        }

        if (uri == null) {
            LogUtil.e(TAG, "getMD5 uri is null");
            return null;
        }

        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        MessageDigest digester = null;
        try {
            // A null descriptor leaves digester null, so the method returns null.
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                fis = new FileInputStream(fd);

                digester = MessageDigest.getInstance("MD5");
                byte[] bytes = new byte[BYTE_BUFFER_LENGTH];
                int byteCount;
                // read returns -1 at end of stream, which ends the loop; only byteCount bytes of
                // each chunk are fed to the digest.
                while ((byteCount = fis.read(bytes, 0, BYTE_BUFFER_LENGTH)) > 0) {
                    digester.update(bytes, 0, byteCount);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getMD5 uri = "+uri+ ", e = " + e);
            // Clearing the digester keeps a partly read file from producing a digest.
            digester = null;
        } finally {
            // Runs on success and failure alike, so the descriptor and stream are released in
            // either case.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e) {
                    LogUtil.e(TAG, "getMD5, close ParcelFileDescriptor, e = " + e);
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    LogUtil.e(TAG, "getMD5, close FileInputStream, e = " + e);
                }
            }
        }

        // Returns null when no descriptor could be opened or the file could not be read in full.
        return digester != null ? convertToHexString(digester.digest()) : null;
    }
}
