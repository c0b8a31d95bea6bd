/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters. It returns null if hashing
 * throws, including on null input.
 */
package com.nx.main.utils;

import java.security.MessageDigest;

public class Md5Utils2 {
    public static String md5Hex(String str) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            byte[] digest = messageDigest.digest();
            char[] hexChars = new char[32];
            int i = 0;
            for (int j = 0; j < 16; j++) {
                byte b = digest[j];
                // The mask after the shift drops sign-extended bits. Byte 0xA7 widens to
                // 0xFFFFFFA7, shifts to 0x0FFFFFFA and masks to 10, giving 'a', and the low nibble
                // then gives '7'.
                hexChars[i++] = hexDigits[(b >>> 4) & 15];
                hexChars[i++] = hexDigits[b & 15];
            }
            result = new String(hexChars);
        } catch (Exception ignored) {
        }
        return result;
    }
}
