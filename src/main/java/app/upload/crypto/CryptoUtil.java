/*
 * Converts between hex strings and byte arrays, and uses that form for several jobs:
 * RSA-encrypting a hex payload with the stored public key, AES-encrypting or decrypting bytes and
 * whole files with a hex key, and deriving a hex AES key from a seed. The AES methods share the
 * static CIPHER and are synchronized on the class, so only one of them resets and uses it at a
 * time. encryptFile holds the same lock and reenters it through aesEncrypt, while rsaEncrypt
 * builds its own Cipher.
 */
package app.upload.crypto;

import android.content.Context;

import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil
{
    /**
     * Replaced with a fresh instance at the start of each AES call, so no mode or key carries over
     * between calls.
     */
    private static Cipher CIPHER;
    public static final String rsaEncrypt(String hex)
    {
        // The payload and the X.509-encoded key both arrive as hex. With PKCS#1 v1.5 padding, the
        // payload may be at most the key size in bytes minus 11, e.g. 245 bytes for a 2048-bit
        // key.
        byte[] hexPD = hexToBytes(hex);
        byte[] pub = hexToBytes(CloudSettings.getPublicKey(AppContext.getContext()));
        byte[] hexBytes = null;
        try
        {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pub);
            KeyFactory keyFactory= KeyFactory.getInstance("RSA");
            PublicKey  mPublicKey = keyFactory.generatePublic(keySpec);
            Cipher mCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            mCipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
            hexBytes = mCipher.doFinal(hexPD);
        }
        catch (Exception e)
        {
            // Every failure, including a malformed stored key, is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return bytesToHex(hexBytes);
    }
    public static synchronized byte[] aesEncrypt(String keyStr,byte[] bytesData)
    {
        try
        {
            // CFB without padding keeps the output as long as the input. The hex key must decode
            // to 16, 24 or 32 bytes (32, 48 or 64 characters); otherwise init fails and an empty
            // array is returned.
            CIPHER = Cipher.getInstance("AES/CFB/NoPadding");
            byte[] enCodeFormat = hexToBytes(keyStr);
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            IvParameterSpec iv = new IvParameterSpec(new byte[CIPHER.getBlockSize()]);
            CIPHER.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] result = CIPHER.doFinal(bytesData);
            return result;
        }
        catch (IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException e)
        {
            LogUtil2.error("ASEUtil", "----->Error:" + e.toString());
        }
        return new byte[0];
    }

    public static byte[] hexToBytes(String hex)
    {
        // Empty input gives null. Each character pair forms one byte, high digit first, and a
        // trailing odd character is dropped: "1aF" gives one byte, 1*16+10 = 26, and "ff" gives
        // 255, stored as -1.
        if(hex.length() < 1) {
            return null;
        }
        else {
            byte[] result = new byte[hex.length()/2];
            for(int i = 0;i< hex.length()/2; i++) {
                int high = Integer.parseInt(hex.substring(i*2, i*2+1), 16);
                int low = Integer.parseInt(hex.substring(i*2+1, i*2+2), 16);
                result[i] = (byte)(high * 16 + low);
            }
            return result;
        }
    }

    public static final void storeIfSameLength(Context ctx, String hex) {
        if(hex != null) {
            String localHex = CloudSettings.getPublicKey(ctx);
            // The stored key is replaced only by a hex of the same length as the current one; null
            // is ignored.
            if(hex.length() == localHex.length()) {
                CloudSettings.setPublicKey(ctx, hex);
            }
        }
    }

    public static String deriveKeyFromSeed(byte[] seed) {
        try {
            // The seeded generator feeds a 128-bit AES key, giving 32 hex characters; if an
            // algorithm is missing, the seed itself comes back as hex.
            SecureRandom localSecureRandom = SecureRandom.getInstance("SHA1PRNG");
            localSecureRandom.setSeed(seed);
            KeyGenerator localKeyGenerator = KeyGenerator.getInstance("AES");
            localKeyGenerator.init(128, localSecureRandom);
            SecretKey localSecretKey = localKeyGenerator.generateKey();
            return bytesToHex(localSecretKey.getEncoded());
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return bytesToHex(seed);
    }

    /**
     * 读取文件内容并加密
     *
     * @param keyStr key
     * @param file file
     */
    public static synchronized byte[] encryptFile(String keyStr, File file){
        if (file == null)
            return null;
        byte[] result = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            // One read of up to available() bytes. A file that reads nothing gives an empty array,
            // and a null file or any exception gives null; finally closes the stream on every
            // path.
            byte[] bytes = new byte[fis.available()];
            if (fis.read(bytes) > 0) {
                result = aesEncrypt(keyStr, bytes);
            } else {
                return new byte[0];
            }

        } catch (Exception e) {
            LogUtil2.error("ASEUtil", "----->encrypt data failure : " + e.toString());
            result = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }


    /**
     * 对数据解密
     *
     * @param keyStr key
     */
    public static synchronized byte[] aesDecrypt(String keyStr,byte[] bytesData) {

        byte[] result;
        try
        {
            // Same key rules as aesEncrypt; any listed failure gives an empty array instead of
            // throwing.
            CIPHER = Cipher.getInstance("AES/CFB/NoPadding");
            byte[] enCodeFormat = hexToBytes(keyStr);
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            IvParameterSpec iv = new IvParameterSpec(new byte[CIPHER.getBlockSize()]);
            CIPHER.init(Cipher.DECRYPT_MODE, key, iv);
            result = CIPHER.doFinal(bytesData);
        }
        catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e)
        {
            LogUtil2.error("ASEUtil", "----->decrypt failure : " + e.toString());
            result = new byte[0];
        }

        return result;
    }
    /**
     * byte[] -> hex string
     */
    public static String bytesToHex(byte[] bytes) {
        // Lowercase, two characters per byte, zero-padded below 0x10: {0x0a, (byte)0xff} gives
        // "0aff".
        StringBuffer md5str = new StringBuffer(bytes.length * 2);
        int i;
        for (i = 0; i < bytes.length; i++) {
            if ((bytes[i] & 0xFF) < 0x10) {
                md5str.append("0");
            }
            md5str.append(Long.toString((bytes[i] & 0xFF), 16));
        }
        return md5str.toString();
    }
}
