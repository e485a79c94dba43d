package cn.zalsazo.baoxianguanjia.bean;

import cn.zalsazo.baoxianguanjia.utils.JsonUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Typed view of a store object {"data":[...]}: each item of the "data" array is turned into a bean
 * through the bean's public (JSONObject) constructor. A missing array gives an empty list.
 */
public class UpdateDataBean<T> {

    public List<T> data = new ArrayList<>();

    public UpdateDataBean(JSONObject root, Class<T> clazz) {
        JSONArray array = JsonUtil.getArray(root, "data");
        if (array == null) {
            return;
        }
        try {
            Constructor<T> constructor = clazz.getConstructor(JSONObject.class);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    data.add(constructor.newInstance(item));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
