package cn.zalsazo.baoxianguanjia.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (DESede/ECB/PKCS5Padding) for request/response bodies and local files. Uses javax.crypto
 * only, so the same class also runs on a plain JVM (the stand-in server uses it).
 */
public class DES3Utils {

    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    /** 24-byte key shared by the app and its stand-in server. */
    private static final byte[] KEY = "YiBaoXian3DesKey20160520".getBytes();

    private DES3Utils() {
    }

    /**
     * Returns null when src is null or encryption fails.
     */
    public static byte[] encryptMode(byte[] src) {
        return doFinal(Cipher.ENCRYPT_MODE, src);
    }

    /**
     * Returns null when src is null or is not valid ciphertext for this key.
     */
    public static byte[] decryptMode(byte[] src) {
        return doFinal(Cipher.DECRYPT_MODE, src);
    }

    private static byte[] doFinal(int mode, byte[] src) {
        if (src == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(KEY, ALGORITHM));
            return cipher.doFinal(src);
        } catch (Exception e) {
            return null;
        }
    }
}
