/*
 * Encrypts a whole file, an open file descriptor or a byte array with AES in CFB mode without
 * padding, and converts bytes to and from lowercase hex. The key always arrives as a hex string.
 * Both file methods read the whole source into memory and pass the bytes to encrypt. Each encrypt
 * call builds a new cipher and stores it in a static field, and the three encrypting methods are
 * synchronized on the class so they never share that field at once. Failures are logged and give
 * an empty array; a null file or descriptor gives null.
 */
package com.oppo.ocloud.clouddisk;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.coloros.cloud.util.LogUtil2;

public class AesUtil {
    /**
     * Replaced on every encrypt call, and only touched inside the class-synchronized methods.
     */
    private static Cipher cipher;

    /**
     * The buffer is sized from available() and filled by a single read. When read returns 0 or -1,
     * as for an empty file, the result is an empty array, not null. Exceptions that escape
     * encrypt, such as a malformed hex key, are also caught here and give an empty array.
     */
    public static synchronized byte[] encryptFile(String key, File file) {
        if (file == null) {
            return null;
        }
        byte cipherData[] = null;
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            buffer = new byte[fis.available()];
            if (fis.read(buffer) > 0) {
                cipherData = encrypt(key, buffer);
            } else {
                cipherData = new byte[]{};
            }
        } catch (Exception e) {
            LogUtil2.error("ASEUtil", "----->encrypt data failure : " + e.toString());
            cipherData = new byte[]{};
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cipherData;
    }

    /**
     * The key length picks the AES variant: 32 hex characters give a 16-byte AES-128 key, and 64
     * give a 32-byte key. CFB without padding keeps the output the same length as the input, so 5
     * bytes in give 5 bytes out. The IV is a new block-sized array of zeros, so decrypting needs
     * that same IV. The listed exceptions leave the empty array in place; other runtime errors
     * from fromHex or SecretKeySpec propagate.
     */
    public static synchronized byte[] encrypt(String key, byte[] content) {
        byte cipherData[] = new byte[0];
        try {
            cipher = Cipher.getInstance("AES/CFB/NoPadding");
            byte[] passwordBytes = fromHex(key);
            SecretKeySpec secretKey = new SecretKeySpec(passwordBytes, "AES");
            byte[] initVector = new byte[cipher.getBlockSize()];
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(initVector));
            cipherData = cipher.doFinal(content);
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException |
                 InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException e) {
            LogUtil2.error("ASEUtil", "----->Error:" + e.toString());
        }
        return cipherData;
    }

    /**
     * Follows the same flow as encryptFile but reads from a descriptor that is already open.
     * Closing fis in the finally block also closes the descriptor.
     */
    public static synchronized byte[] encryptFileDescriptor(String key, FileDescriptor fd) {
        if (fd == null) {
            return null;
        }
        byte cipherData[] = null;
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fd);
            buffer = new byte[fis.available()];
            if (fis.read(buffer) > 0) {
                cipherData = encrypt(key, buffer);
            } else {
                cipherData = new byte[]{};
            }
        } catch (Exception e) {
            LogUtil2.error("ASEUtil", "----->encrypt data failure : " + e.toString());
            cipherData = new byte[]{};
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cipherData;
    }

    /**
     * Each byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes "0a" and -1
     * becomes "ff".
     */
    public static String toHex(byte[] buf) {

        StringBuffer result = new StringBuffer(
                2 * buf.length);

        for (int i = 0; i < buf.length; i++) {

            int bute = buf[i] & 0xff;
            if (bute < 16) {
                result.append("0");
            }

            result.append(Long.toString(buf[i] & 0xff, 16));

        }

        return result.toString();

    }

    /**
     * Each pair of characters becomes one byte, high*16+low, so "1f" gives 31. A trailing odd
     * character is dropped, an empty string gives null, and a non-hex character throws
     * NumberFormatException.
     */
    public static byte[] fromHex(String hex) {

        if (hex.length() < 1) {

            return null;

        }

        byte[] result = new byte[hex.length() / 2];

        for (int i = 0; i < hex.length() / 2; i++) {

            int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);

            int low = Integer.parseInt(

                    hex.substring(i * 2 + 1, i * 2 + 2), 16);

            result[i] = (byte) (high * 16 + low);

        }

        return result;

    }
}
