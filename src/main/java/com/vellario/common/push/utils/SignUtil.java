/*
 * Builds a request signature. Parameters are sorted by key and joined as key=value pairs with no
 * separators, the secret is appended, and the whole string is MD5-hashed to 32 lowercase hex
 * digits.
 */
package com.vellario.common.push.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignUtil {


    public static String getSignature(Map<String, String> info, String paySecret) {

        // TreeMap sorts keys in natural String order, so {b=2, a=1} with secret s hashes
        // "a=1b=2s". A null key throws, and a null value is appended as null.
        Map<String, String> param = new TreeMap<>(info);
        Set<Map.Entry<String, String>> infoSet = param.entrySet();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : infoSet) {
            sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue());
        }
        sb.append(paySecret);
        return parseStrToMd5L32(sb.toString());
    }

    /**
     * 取得MD5(32位小写)
     */
    public static String parseStrToMd5L32(String source) {
        String reStr = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(source.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bytes) {
                int bt = b & 0xff;
                // Bytes below 16 get a leading 0, so every byte yields two hex digits (0x0a
                // becomes 0a) and the result stays 32 characters.
                if (bt < 16) {
                    stringBuffer.append(0);
                }
                stringBuffer.append(Integer.toHexString(bt));
            }
            reStr = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return reStr;
    }


}
