package cn.zalsazo.baoxianguanjia.utils;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class Base64Util {

    private Base64Util() {
    }

    /**
     * Returns null for null input.
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Returns null for null or non-Base64 input.
     */
    public static byte[] decode(String str) {
        if (str == null) {
            return null;
        }
        try {
            return Base64.decode(str, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
