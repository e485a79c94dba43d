/*
 * Reads and writes the local bookkeeping for downloaded H5 pages under FileUtils.LOCAL_HTML_ROOT.
 * An array file at the root maps each type to the names downloaded for it. Each type folder holds
 * a version file mapping names to version numbers, and HtmlManager updates both after a successful
 * unzip. getHtmlPath combines the page file's existence with the version file to decide whether a
 * local page can be served.
 */
package cn.zalsazo.baoxianguanjia.model;

import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.utils.CheckUtils;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalManager {
    public static final String HTML_TYPE_SUPPORT_COMPANIES = "insuranceQuery";
    public static final String HTML_TYPE_FUND_ADD = "fundAdd";
    public static final String HTML_TYPE_FUND_LOANS = "fundLoan";
    public static final String HTML_TYPE_FUND_CITIES = "fundHowToQuery";
    public static final String HTML_TYPE_FUND_QUERY = "fundQuery";
    public static final String HTML_TYPE_MEDICAL_CITIES = "medicalHowToQuery";
    public static final String HTML_TYPE_MEDICAL_ADD = "medicalAdd";
    public static final String HTML_TYPE_MEDICAL_QUERY = "medicalQuery";
    public static final String HTML_TYPE_MEDICAL_CONSUME = "medicalConsume";

    /**
     * 获取社保/公积金/商险 指定城市的zip保存路径
     */
    public static String getHtmlZipFilePath(String folderName, String cityName) {
        // Uses the same path rule as HtmlManager.getSaveFile, and like it, deletes any existing
        // zip at the path before returning it.
        String cityNamePinYin = CheckUtils.getPinYinByPinYin4J(cityName);
        String filePath = FileUtils.LOCAL_HTML_ROOT + "/" + folderName + "/" + cityNamePinYin + ".zip";
        FileUtils.delFile(filePath);
        return filePath;
    }

    /**
     * Merges one type and name into the stored map and rewrites the whole array file; the map is
     * built from sets, so a name already listed is not duplicated.
     */
    public static void updateLocalHtmlArray(String type, String cityName) {
        Map<String, JSONArray> map = getHtmlVersion(type, cityName);
        FileUtils.writeToSDCard(FileUtils.LOCAL_HTML_ROOT, "array", new JSONObject(map).toString());
    }

    /**
     * 获取H5Version版本
     */
    public static Map<String, JSONArray> getHtmlVersion(String type, String cityName) {
        // Loads the array file into a set per type, which drops duplicate names. It adds the given
        // type and name only when both are non-empty, so (null, null) just returns the stored map.
        // A missing or invalid file gives an empty map. Example: a file {"a":["x","x"]} with
        // ("a","y") returns {"a":["x","y"]}, in set order.
        Map<String, Set<String>> map = new HashMap<>();
        Map<String, JSONArray> array = new HashMap<>();
        String htmlVersion = FileUtils.File2String(new File(FileUtils.LOCAL_HTML_ROOT + "/array"));
        if (!TextUtils.isEmpty(htmlVersion)) {
            try {
                JSONObject object = new JSONObject(htmlVersion);
                if (object != null) {
                    Iterator<String> it = object.keys();
                    while (it.hasNext()) {
                        String itType = it.next();
                        map.put(itType, parse(object, itType));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(cityName)) {
            if (!map.isEmpty() && map.get(type) != null && !map.get(type).isEmpty()) {
                Set<String> set = map.get(type);
                set.add(cityName);
                map.put(type, set);
            } else {
                Set<String> set = new HashSet<>();
                set.add(cityName);
                map.put(type, set);
            }
        }
        for (Map.Entry<String, Set<String>> entry : map.entrySet()) {
            String key = entry.getKey();
            Set<String> set = entry.getValue();
            array.put(key, new JSONArray(set));
        }
        return array;
    }

    /**
     * Has three results: null when page.html is missing, an empty string when it exists but the
     * recorded version is missing or at most zero, and a file URL otherwise. HtmlManager.getHtml
     * fetches from the server on both null and empty.
     */
    public static String getHtmlPath(String type, String cityName) {
        String htmlPath = FileUtils.LOCAL_HTML_ROOT + "/" + type + "/" + CheckUtils.getPinYinByPinYin4J(cityName) + "/page.html";
        String s;
        if (new File(htmlPath).exists()) {
            JSONObject versionJson = getVersionByType(type);
            int version = getVersionByCity(versionJson, cityName);
            s = version <= 0 ? "" : "file:///" + FileUtils.LOCAL_HTML_ROOT + "/" + type + "/" + CheckUtils.getPinYinByPinYin4J(cityName) + "/page.html";
        } else {
            s = null;
        }
        return s;
    }

    /**
     * A value under tag that is not a JSON array is logged and gives an empty set; elements are
     * stored in their string form.
     */
    private static Set<String> parse(JSONObject object, String tag) {
        Set<String> cityList = new HashSet<>();

        try {
            JSONArray array = object.getJSONArray(tag);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    cityList.add(array.get(i).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityList;
    }

    /**
     * Must read the same version file path that HtmlManager writes, or getHtmlPath would disagree
     * with the recorded versions.
     */
    private static JSONObject getVersionByType(String type) {
        JSONObject versionJson = null;
        try {
            String versionFilePath = FileUtils.LOCAL_HTML_ROOT + "/" + type + "/version";
            String versionStr = FileUtils.File2String(new File(versionFilePath));
            if (!TextUtils.isEmpty(versionStr)) {
                versionJson = new JSONObject(versionStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return versionJson;
    }

    /**
     * Returns -1 when unknown, which getHtmlPath treats like any version of zero or less.
     */
    private static int getVersionByCity(JSONObject jsonObject, String cityName) {
        int version = -1;
        if (jsonObject != null) {
            try {
                if (jsonObject.has(cityName)) {
                    version = jsonObject.getInt(cityName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return version;
    }
}
