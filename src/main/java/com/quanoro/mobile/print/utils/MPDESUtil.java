/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, exchanging the ciphertext
 * as Base64 text. Every method uses the one fixed IV together with either the built-in KEY or a
 * key from the caller. A string can only be decoded with the same key it was encoded with.
 * Decoding failures return null, while encoding failures throw IllegalArgumentException.
 */
package com.quanoro.mobile.print.utils;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MPDESUtil {
    private static byte[] IV = {0x12, 0x23, 0x34, 0x45, 0x56, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
    private static final String KEY = "CHANGEME";

    /**
     * @return 反加密后的明文
     */
    public static String decode(String str) {
        // Base64 decoding runs outside the private overload's try block, so malformed Base64 input
        // throws here instead of yielding null.
        return decode(Base64.decode(str, Base64.DEFAULT));
    }


    public static String decode(String str, String key) {
        return decode(Base64.decode(str, Base64.DEFAULT), key);
    }

    /**
     * @return 反加密后的明文
     */
    private static String decode(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ips = new IvParameterSpec(IV);
            SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(), "DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ips);
            byte[] dest = cipher.doFinal(data);
            // Plaintext bytes pass through the platform default charset, matching str.getBytes()
            // in encode.
            return new String(dest);
        } catch (Exception e) {
        }
        return null;
    }


    private static String decode(byte[] data, String key) {
        // A null or empty key returns an empty string without decrypting, while a decryption
        // failure with a non-empty key returns null.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ips = new IvParameterSpec(IV);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ips);
            byte[] dest = cipher.doFinal(data);
            return new String(dest);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * @return 加密后的密文
     */
    public static String encode(String str) {
        String result = "";
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ips = new IvParameterSpec(IV);
            SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(), "DES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ips);
            byte[] dest = cipher.doFinal(str.getBytes());
            // Base64.DEFAULT inserts line breaks into longer output; the decode overloads use the
            // same flag and accept them.
            result = Base64.encodeToString(dest, Base64.DEFAULT);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    public static String encode(String str, String key) {
        String result = "";
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ips = new IvParameterSpec(IV);
            // Unlike the decode overload, there is no empty-key check here; a null key fails at
            // getBytes inside the try and is rethrown as IllegalArgumentException.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ips);
            byte[] dest = cipher.doFinal(str.getBytes());
            result = Base64.encodeToString(dest, Base64.DEFAULT);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

}
