package cn.zalsazo.baoxianguanjia.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Utils {

    private MD5Utils() {
    }

    /**
     * 32 lower-case hex digits of the MD5 of the UTF-8 bytes; "" if hashing fails.
     */
    public static String MD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
