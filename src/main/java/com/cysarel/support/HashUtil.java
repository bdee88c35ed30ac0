/*
 * Returns the 32-character lowercase hex MD5 of a string's UTF-8 bytes; a null input or any digest
 * failure gives "".
 */
package com.cysarel.support;

import java.security.MessageDigest;

/**
 * MD5 hex digests for ids and cache file names.
 */
public class HashUtil {

    public static String hash(String input) {
        if (input == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0..255, so negative bytes still print as two digits, for example
                // -1 as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
