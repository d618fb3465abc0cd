/*
 * Returns the SHA-1 digest of the text's UTF-8 bytes as 40 lowercase hex characters, two for each
 * byte.
 */
package com.obvara.kechengbiao.yimilan.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 摘要（十六进制小写）
 */
public class SHA1Utils {
    public static String generate(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // String.valueOf turns a null argument into the text "null", so null input is hashed
            // instead of being rejected.
            byte[] digest = md.digest(String.valueOf(text).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff",
                // instead of a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
