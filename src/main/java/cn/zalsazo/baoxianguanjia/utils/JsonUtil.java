/*
 * Null-tolerant helpers over org.json and Gson. The getters return a default (empty string, 0 or
 * null) instead of throwing when the object is null, the key is missing or the value has the wrong
 * type, and the parsers fall back to empty containers. getData deserializes through instance(),
 * whose Gson uses the "yyyy-MM-dd HH:mm:ss" date format, whereas fromJson uses a plain Gson.
 */
package cn.zalsazo.baoxianguanjia.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtil {
	
	
	/**
	 * Json工具类私有构造函数，其对象只能由自己创建
	 */
	private JsonUtil(){}
	
	/**
	 * Gson def
	 * 
	 */
	private static GsonBuilder builder = new GsonBuilder();
	
	/**
	 * 用共享的GsonBuilder设置日期格式后创建Gson
	 * 
	 * @return Gson的实例(Gson对象需要根据实际情况new,不同类型的Gson需要用不同的build创建,类似此处)
	 */
	public static com.google.gson.Gson instance() {
		// Each call applies the same format to the shared builder again and builds a new Gson.
		com.google.gson.Gson gson = builder.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		return gson;
	}
	
	public static Object getData(String data , TypeToken<?> returnType) {
		Object object = null;
		if (data != null) {
			// Only simple class names are compared, so a String target returns the raw text
			// unparsed; null data gives null.
			if (String.class.getSimpleName().equals(returnType.getRawType().getSimpleName())) {
				object = data;
			} else {
				object = JsonUtil.instance().fromJson(data, returnType.getType());
			}
		}
		return object;
	}
	
	
	public static String getValue(JSONObject object, String key) {
		String value = "";
		if (object != null && object.has(key)) {
			try {
				// The value is stringified, so numbers and nested objects come back as their JSON
				// text, e.g. 12 becomes "12".
				value = object.get(key).toString();
			} catch (Exception e) {
			}
		} 
		return value;
	}
	
	
	public static boolean  hasValue(JSONObject object, String key) {
		if (object != null && object.has(key)) {
			return true;
		} 
		return false;
	}
	
	public static int getInt(JSONObject object, String key) {
		int i = 0;
		if (object != null && object.has(key)) {
			try {
				// Missing keys and unreadable values both yield 0, so 0 cannot tell absence from a
				// real zero; hasValue separates them.
				i = object.getInt(key);
			} catch (Exception e) {
			}
		} 
		return i;
	}
	
	public static Long getLong(JSONObject object, String key) {
		Long i = 0L;
		if (object != null && object.has(key)) {
			try {
				i = object.getLong(key);
			} catch (Exception e) {
			}
		} 
		return i;
	}
	
	public static JSONArray getArray(JSONObject object, String key) {
		JSONArray array = null;
		if (object != null && object.has(key)) {
			try {
				array = object.getJSONArray(key);
			} catch (Exception e) {
			}
		}
		return array;
	}
	
	public static JSONObject getObject(JSONObject object, String key) {
		JSONObject result = null;
		if (object != null && object.has(key)) {
			try {
				result = object.getJSONObject(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static Object get(JSONObject object, String key) {
		Object value = null;
		if (object != null && object.has(key)) {
			try {
				value = object.get(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * A null object is replaced by a new one, so callers must use the return value; a failing put
	 * is logged and the object is returned without the key.
	 */
	public static JSONObject putValue(JSONObject object, String key, Object value) {
		if(object == null) {
			object = new JSONObject();
		}
		try {
			object = object.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	
	
	/**
	 * Invalid or null text yields an empty object rather than null.
	 */
	public static JSONObject generateObject(String value) {
		JSONObject object = null;
		try {
			object = new JSONObject(value);
		} catch (Exception e) {
			e.printStackTrace();
			object = new JSONObject();
		}
		return object;
	}
	
	public static JSONArray generateArray(String value) {
		JSONArray array = null;
		try {
			array = new JSONArray(value);
		} catch (JSONException e) {
			e.printStackTrace();
			array = new JSONArray();
		}
		return array;
	}
	
	
	public static Map<String, Object> json2Map(JSONObject jsonObject) {
		Map<String, Object> map = new HashMap<>();
		if(jsonObject != null) {
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object value = JsonUtil.get(jsonObject, key);
				map.put(key, value);
			}
		}
		return map;
	}
	
	
	/**
	 * Appends array1's elements to the end of array2 and returns array2, which is modified; e.g.
	 * [a,b] and [c] give [c,a,b]. Elements that are not objects fail getJSONObject and are
	 * skipped. If either array is null, the other is returned as is.
	 */
	public static JSONArray comb2Array(JSONArray array1, JSONArray array2) {
		if(array1 == null) {
			return array2;
		}else {
			if(array2 == null) {
				return array1;
			}else {
				for (int i = 0; i < array1.length(); i++) {
					try {
						array2.put(array1.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return array2;
        	}
        }
	}

	/**
	 * Uses a default Gson without the date format above; parse errors are logged and give null.
	 */
	public static Object fromJson(String json, Class rspObject) {

		Gson gson = new Gson();
		Object object = null;

		try {
			object = gson.fromJson(json, rspObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
