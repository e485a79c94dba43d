/*
 * Persists one kind of user data as a JSON object whose "data" key holds an array, saved as an
 * encoded file under a per-type folder and mirrored in a shared in-memory cache. getData fills the
 * cache from the file, and add, remove and update edit that cached object and then call flush.
 * flush writes the file, updates the cache and, on success, calls the subclass's
 * notifyDataChanged. Subclasses supply the version, the network refresh and the notification. File
 * name and cache key both come from getKey, so they follow the login state at each call.
 */
package cn.zalsazo.baoxianguanjia.data;

import android.os.Build;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.model.DataManager;
import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.FileUtils;
import cn.zalsazo.baoxianguanjia.utils.JsonUtil;
import cn.zalsazo.baoxianguanjia.utils.MD5Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseData {

    public static final String BROKER = "broker";
    public static final String CARDS = "cards";
    public static final String CONTACT = "contact";
    public static final String FUND = "fund";
    public static final String MEDICAL = "medical";
    public static final String POLICY = "policy";
    public static final String MESSAGE = "message";

    /**
     * Process-wide cache singleton shared by every subclass instance; it is also the lock object
     * for reads and flushes.
     */
    private LruCacheData mData;
    protected String type;
    /**
     * Bean class that subclasses hand to UpdateDataBean when turning the cached object into a
     * list.
     */
    protected Class mClass;

    protected String TAG;
    protected BXApplication mAPP;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads the cache first. On a miss it reads and decodes the file and caches the result, so
     * later edits to the returned object are visible to every caller until the next flush. The
     * read and the flush's write hold the shared cache's lock, so a read that began before a flush
     * on another thread cannot put the older data back in the cache after it.
     */
    public JSONObject getData() {
        synchronized (mData) {
            JSONObject object = mData.get(getKey());
            if (object == null) {
                String str = getStr();
                object = JsonUtil.generateObject(str);
                mData.set(getKey(), object);
            }
            return object;
        }
    }

    public BaseData(String type, Class clazz) {
        this(false, type, clazz);
    }

    /**
     * mAPP is assigned before checkFile runs because checkFile calls getVersion and getKey, which
     * read it; checkFile runs inside this constructor, before any subclass constructor body.
     */
    public BaseData(boolean check, String type, Class clazz) {
        this.type = type;
        this.mClass = clazz;
        mData = LruCacheData.getInstance();
        this.TAG = getClass().getCanonicalName();
        mAPP = BXApplication.getApplication();
        if (check)
            checkFile();
    }

    /**
     * Writes an object with an empty "data" array only when no file exists yet, so an existing
     * file is never overwritten here.
     */
    protected void createFileIfMissing() {
        String filePath = getParentPath();
        String key = getKey();
        File file = new File(filePath, key);
        if (!file.exists()) {
            flush(JsonUtil.putValue(new JSONObject(), "data", new JSONArray()));
        }
    }

    /**
     * With a null or empty array nothing is merged: it only makes sure the file exists and returns
     * true. Otherwise the elements are appended to the cached "data" array when isAppend is true,
     * skipping elements that are not objects. The cached object is flushed either way, so with
     * isAppend false the stored data is rewritten unchanged.
     */
    public boolean add(JSONArray array, boolean isAppend) {
        boolean flush;
        if (array == null || array.length() <= 0) {
            createFileIfMissing();
            flush = true;
        } else {
            JSONObject cacheObject = getData();
            //获取数据数组对象
            JSONArray savedArray = JsonUtil.getArray(cacheObject, "data");
            if (savedArray == null) {
                savedArray = new JSONArray();
            }
            if (isAppend) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        savedArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            JsonUtil.putValue(cacheObject, "data", savedArray);
            flush = flush(cacheObject);
        }
        return flush;
    }

    public boolean add(JSONObject jsonObject, boolean isAppend) {
        return add(new JSONArray().put(jsonObject), isAppend);
    }

    public abstract int getVersion();

    public abstract void setVersion(int version);

    /**
     * Logged out, the key is the MD5 of the type; logged in, it is the MD5 of type, underscore and
     * user id, e.g. of "fund_7" for user 7, so each user gets a separate file and cache entry.
     */
    protected String getKey() {
        String uid = "";
        if (!mAPP.isLogin) {
            uid = MD5Utils.MD5(type);
        } else {
            int uid_ = UserDataManager.getUserID(mAPP);
            uid = MD5Utils.MD5(type + "_" + uid_);
        }
        return uid;
    }

    /**
     * Folder for this type under the shared cache root; the file inside it is named by getKey.
     */
    public String getParentPath() {
        return DataManager.CACHE_ROOT + File.separator + type;
    }

    /**
     * Returns true without writing when no keys or no object are given or the stored array is
     * empty. An element matches when, for every key, the string form of removeObject's value
     * equals the stored value returned by JsonUtil.getValue; a key absent from removeObject means
     * no match.
     */
    public boolean remove(JSONObject removeObject, String... compareKey) {
        boolean result;
        if (compareKey != null && compareKey.length > 0 && removeObject != null) {
            JSONObject cacheObject = getData();
            //获取数据数组对象
            JSONArray array = JsonUtil.getArray(cacheObject, "data");
            if (array == null || array.length() <= 0) {
                result = true;
            } else {
                // JSONArray.remove exists only from KitKat (API 19), so newer devices remove in
                // place and stop at the first match, while older ones copy every non-matching
                // element, which drops every match.
                boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
                JSONArray tempArray = null;
                if (!isKitKat) tempArray = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject comparedJSONObject = null;
                    try {
                        comparedJSONObject = array.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (comparedJSONObject != null) {
                        boolean isMatched = true;
                        for (int j = 0; j < compareKey.length; j++) {
                            String key = compareKey[j];
                            Object value = JsonUtil.getValue(comparedJSONObject, key);
                            Object targetValue = JsonUtil.get(removeObject, key);
                            if (targetValue == null) {
                                isMatched = false;
                                break;
                            } else if (!targetValue.toString().equals(value)) {
                                isMatched = false;
                                break;
                            }
                        }
                        if (isMatched) {
                            if (isKitKat) {
                                array.remove(i);
                                break;
                            }
                        } else {
                            if (!isKitKat)
                                tempArray.put(comparedJSONObject);
                        }
                    }
                }
                if (isKitKat)
                    JsonUtil.putValue(cacheObject, "data", array);
                else JsonUtil.putValue(cacheObject, "data", tempArray);
                result = flush(cacheObject);
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Removes entries matching on the given keys, then appends updatedObject, so the updated entry
     * ends up last in the array.
     */
    public boolean update(JSONObject updatedObject, String... compareKey) {
        remove(updatedObject, compareKey);
        JSONArray array = new JSONArray();
        array.put(updatedObject);
        return add(array, true);
    }

    /**
     * 根据键值修改数据
     *
     * @param keys         source数据参考键值
     * @param values       source数据参考键值参数
     * @param writeKeys    需要修改的键
     * @param writeVlues   需要写入的值
     */
    public boolean update(String[] keys, Object[] values, String[] writeKeys, Object[] writeVlues) {
        boolean flush;
        // Every element whose values for all keys equal the given values as strings gets each
        // writeKey set; values and writeVlues must be at least as long as keys and writeKeys. With
        // keys {"Gid"} and values {5}, an element with Gid 5 matches because "5" is compared.
        // Empty keys write nothing, and a missing "data" array returns false.
        try {
            JSONObject data = getData();
            JSONArray array = data.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                for (int j = 0; j < keys.length; j++) {
                    String key = keys[j];
                    if (!TextUtils.equals(values[j].toString(), JsonUtil.getValue(json, key))) {
                        break;
                    }
                    if (j == (keys.length - 1)) {
                        for (int k = 0; k < writeKeys.length; k++) {
                            array.getJSONObject(i).put(writeKeys[k], writeVlues[k]);
                        }
                    }
                }
            }
            // The flushed object is a new one holding only the data array, so other top-level
            // fields of the cached object are not carried into the file or cache.
            flush = flush(new JSONObject().put("data", array));
        } catch (JSONException e) {
            e.printStackTrace();
            flush = false;
        }
        return flush;
    }

    /**
     * Works on the object passed in and drops every element whose keys all match, then flushes
     * that object. Returns true with no write when keys are null or empty, differ in length from
     * values, or the array is empty.
     */
    protected boolean remove(JSONObject object, String[] keys, Object[] values) {
        boolean result;
        if (keys != null && keys.length > 0 && keys.length == values.length) {
            JSONArray array = JsonUtil.getArray(object, "data");
            if (array == null || array.length() <= 0) {
                result = true;
            } else {
                JSONArray tempArray = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject comparedJSONObject = null;
                    try {
                        comparedJSONObject = array.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (comparedJSONObject != null) {
                        boolean isMatched = true;
                        for (int j = 0; j < keys.length; j++) {
                            String key = keys[j];
                            Object value = JsonUtil.getValue(comparedJSONObject, key);
                            if (!values[j].toString().equals(value)) {
                                isMatched = false;
                                break;
                            }
                        }
                        if (!isMatched) {
                            tempArray.put(comparedJSONObject);
                        }
                    }
                }
                JsonUtil.putValue(object, "data", tempArray);
                result = flush(object);
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 验证数据查询
     *
     * @param keys 参考键值
     * @param values 参考键值对应参考值
     */
    public JSONObject query(String[] keys, Object[] values) {
        // Returns the first element whose values for all keys match. It is the cached object
        // itself, so changes to it show in later reads until the next flush. Empty keys, no match
        // or a missing "data" array give null.
        try {
            JSONObject data = getData();
            JSONArray array = data.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                for (int j = 0; j < keys.length; j++) {
                    String key = keys[j];
                    if (!TextUtils.equals(values[j].toString(), JsonUtil.getValue(json, key))) {
                        break;
                    }
                    if (j == (keys.length - 1)) {
                        return json;
                    }
                }
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes the text with AndroidUtils before writing it as the file named by getKey; getStr
     * decodes the same file.
     */
    protected boolean saveStr(String newStr) {
        String filePath = getParentPath();
        String key = getKey();
        return FileUtils.writeToSDCard(filePath, key, AndroidUtils.encodeString(newStr));
    }

    public String getStr() {
        String filePath = getParentPath();
        String key = getKey();
        File file = new File(filePath, key);
        String str = AndroidUtils.decodeString(FileUtils.File2String(file));
        return str;
    }

    public abstract void updateFromWeb();

    /**
     * Asks the server only when the stored version is above 1 and the file is missing; versions 0
     * and 1 never start a download here.
     */
    private boolean checkFile() {
        boolean result = true;
        if (getVersion() > 1) {
            String filePath = getParentPath();
            String key = getKey();
            File file = new File(filePath, key);
            if (!file.exists()) {
                result = false;
                updateFromWeb();
            }
        }
        return result;
    }

    /**
     * A refresh starts only for a strictly newer version; equal or older versions do nothing.
     */
    public void checkVersion(int newVersion) {
        if (newVersion > getVersion()) {
            updateFromWeb();
        }
    }

    /**
     * A null object counts as success with nothing written. The cache is updated only after the
     * file write succeeds, under the same lock as getData, and the change notification runs
     * outside that lock.
     */
    protected boolean flush(JSONObject jsonObject) {
        boolean saveSuccess = false;
        if (jsonObject == null) {
            saveSuccess = true;
        } else {
            synchronized (mData) {
                saveSuccess = saveStr(jsonObject.toString());
                if (saveSuccess) {
                    mData.set(getKey(), jsonObject);
                }
            }
            if (saveSuccess) {
                notifyDataChanged();
            }
        }
        return saveSuccess;
    }

    public abstract void notifyDataChanged();
}
