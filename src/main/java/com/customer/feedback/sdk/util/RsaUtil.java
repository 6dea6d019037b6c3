/*
 * RSA-encrypts a string, such as a device identifier, with a public key stored as a PEM asset and
 * returns Base64 text. getRSAEncryptMsg opens the asset. loadPublicKey(InputStream) passes the
 * stream through readKey to drop the armor lines, and loadPublicKey(String) decodes the Base64
 * body into an X.509 key. encrypt cuts the plaintext bytes into chunks, encrypts each chunk as a
 * separate PKCS#1 block and joins the results.
 */
package com.customer.feedback.sdk.util;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    private static final int MAX_DECRYPT_BLOCK = 128;
    /**
     * 117 is 128 minus the 11 bytes of PKCS#1 v1.5 padding, which is the largest plaintext for a
     * 1024-bit key.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    private static String RSA = "RSA";

    public static String encrypt(String data, PublicKey publicKey) throws Exception {
        String RSA_ECB_PKCS1_PADDING = "RSA/None/PKCS1Padding";
        Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // getBytes uses the platform default charset and is called again for every chunk.
        int inputLen = data.getBytes().length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // Example: 300 bytes give chunks of 117, 117 and 66 bytes. With a 1024-bit key that is
        // three 128-byte ciphertext blocks, 384 bytes in total. Empty input skips the loop and
        // encodes zero bytes.
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data.getBytes(), offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data.getBytes(), offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        // NO_WRAP keeps the result on one line with no line breaks.
        return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
    }

    /**
     * Any failure, whether a missing asset, a bad key or an encryption error, turns into an empty
     * result rather than an exception.
     */
    public static String getRSAEncryptMsg(Context context, String imei) {
        String pushid;
        try (InputStream is = context.getApplicationContext().getResources().getAssets().open("feedback_public_key.pem")) {
            PublicKey publicKey = loadPublicKey(is);
            pushid = RsaUtil.encrypt(imei, publicKey);
        } catch (Exception e) {
            e.printStackTrace();
            pushid = "";
        }
        return pushid;
    }

    /**
     * IOException and NullPointerException are rethrown as new IOExceptions with fixed messages,
     * and the original cause is not attached.
     */
    public static PublicKey loadPublicKey(InputStream in) throws IOException {
        try {
            return loadPublicKey(readKey(in));
        } catch (IOException e) {
            throw new IOException("公钥数据流读取错误");
        } catch (NullPointerException e) {
            throw new IOException("公钥输入流为空");
        }
    }

    /**
     * Skips lines that start with '-', the PEM BEGIN/END lines, and joins the rest with '\r'.
     * Every line must be non-empty, because charAt(0) on an empty line throws
     * StringIndexOutOfBoundsException.
     */
    public static String readKey(InputStream in) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String readLine = null;
        StringBuilder sb = new StringBuilder();
        while ((readLine = br.readLine()) != null) {
            if (readLine.charAt(0) != '-') {
                sb.append(readLine);
                sb.append('\r');
            }
        }
        return sb.toString();
    }

    public static PublicKey loadPublicKey(String publicKeyStr) throws IOException {
        try {
            // Flag 0 is Base64.DEFAULT.
            byte[] buffer= Base64.decode(publicKeyStr,0);
            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            KeySpec keySpec = new X509EncodedKeySpec(buffer);
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new IOException("公钥非法");
        } catch (NullPointerException e) {
            throw new IOException("公钥数据为空");
        }
    }
}
