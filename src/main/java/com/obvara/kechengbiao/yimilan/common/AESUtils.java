/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding and returns the result as a UTF-8
 * string. The UTF-8 bytes of key and iv are used directly as the key and the initial vector.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 解密（Base64 密文）。没有给出密钥或向量时不解密，返回 null。
 */
public class AESUtils {
    public static String Decrypt(String data, String key, String iv) throws Exception {
        if (data == null || key == null || iv == null) {
            return null;
        }
        Charset utf8 = Charset.forName("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's UTF-8 byte length must be 16, 24 or 32 and the iv's must be 16, or init
        // throws. Bad Base64 or padding that does not check out makes decode or doFinal throw; the
        // exception reaches the caller.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(utf8), "AES"),
                new IvParameterSpec(iv.getBytes(utf8)));
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, utf8);
    }
}
