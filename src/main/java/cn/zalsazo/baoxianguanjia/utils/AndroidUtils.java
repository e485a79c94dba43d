/*
 * Reads facts about the running app and device, and wraps strings in a reversible transport
 * encoding. The version lookups query PackageManager for the app's own package and fall back to ""
 * or 1 when the lookup fails. getDeviceId tries three sources in turn until one gives a non-empty
 * value. decodeString reverses encodeString: Base64 decoding then DES3Utils decryption, against
 * DES3Utils encryption then Base64 encoding. getUserAppList collects the display labels of
 * installed packages into a JSONArray.
 */
package cn.zalsazo.baoxianguanjia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android 常用工具类
 */
public class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * 获取当前版本
     */
    public static String getVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // versionName can itself be null, so the "" default covers only a lookup that throws.
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static int getVersionCode(Context ctx) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws; 1 is the fallback code.
        return 1;
    }

    /**
     * 获取设备的唯一标识,deviceId 当设备被物理重置后仍会改变
     */
    public static String getDeviceId(Context context) {
        TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            deviceId = mTm.getDeviceId();
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted: the fallbacks below apply.
        }
        // Second source is the Wi-Fi MAC address, read only when the telephony id is null or
        // empty.
        if (TextUtils.isEmpty(deviceId)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                deviceId = wifiManager.getConnectionInfo().getMacAddress();
            }
        }
        // Last resort is Build.SERIAL, so the result is whatever that field holds when both
        // earlier sources give nothing.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Build.SERIAL;
        }
        return deviceId;
    }

    public static String decodeString(String value) {

        try {
            // Null and empty input both become "" before line breaks are stripped.
            if (!TextUtils.isEmpty(value)) {
                byte[] res = Base64Util.decode(value);
                byte[] decryByte = DES3Utils.decryptMode(res);
                // If decoding or decryption gives null, the input string passes through unchanged.
                if (res != null && decryByte != null) {
                    value = new String(decryByte);
                }
            } else {
                value = "";
            }
            // Carriage returns and line feeds are removed from the result, e.g. "ab\r\ncd" becomes
            // "abcd".
            return value.replaceAll("\\r", "").replaceAll("\\n", "");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("AndroidUtils", "string decode error --->" + value);
            return null;
        }
    }

    public static String encodeString(JSONObject requestBody) {

        encodeString(requestBody == null ? null : requestBody.toString());
        // The JSON text's platform-default bytes are encrypted and then Base64 encoded, as in the
        // String overload.
        final byte[] value = requestBody != null ? requestBody.toString().getBytes() : null;
        byte[] des = DES3Utils.encryptMode(value);
        return Base64Util.encode(des);
    }

    public static String encodeString(String str) {

        final byte[] value = str != null ? str.getBytes() : null;
        byte[] des = DES3Utils.encryptMode(value);
        return Base64Util.encode(des);
    }

    public static JSONArray getUserAppList(Context context) {
        List<String> res = new ArrayList<>();
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // Packages without a versionName are skipped, and each remaining package adds its
            // label, so the same label can appear twice.
            if (p.versionName == null) {
                continue;
            }
            String newInfo = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
            res.add(newInfo);
        }
        JSONArray array = new JSONArray(res);
        return array;
    }
}
