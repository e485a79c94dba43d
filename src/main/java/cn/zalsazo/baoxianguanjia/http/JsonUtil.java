/*
 * Static helpers around Gson and org.json. getData turns a JSON string into the type a TypeToken
 * names, or returns the string unchanged when that type is String. The getValue overloads read a
 * string field, optionally under a parent node, and return null when the field is absent or
 * parsing fails.
 */
package cn.zalsazo.baoxianguanjia.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	@SuppressWarnings("unused")
	private static final String TAG = "BXDD/JsonUtil";

	private static GsonBuilder builder = new GsonBuilder();

	private JsonUtil() {
	}

	public static Gson instance() {
		// Each call sets the same pattern on the one shared builder and creates a new Gson.
		Gson gson = builder.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		return gson;
	}

	public static Object getData(String data,
			TypeToken<?> returnType) {
		Object result = null;
		if (data != null) {
			// Types are matched by simple name only, so any class whose simple name is String
			// takes this branch.
			if (String.class.getSimpleName().equals(
					returnType.getRawType().getSimpleName())) {
				result = data;
			} else {
				result = instance().fromJson(data,
						returnType.getType());
			}
		}
		return result;
	}

	public static Object getValue(String json, String key) {

		String value = null;

		try {
			JSONObject jsonObject = new JSONObject(json);
			value = jsonObject.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return value;
	}
	
	public static Object getValue(JSONObject json, String key) {
		// The has() check makes a missing key return null; otherwise the object is re-parsed from
		// its text form.
		return (json != null && json.has(key)) ? 
				getValue(json.toString(), key) : null;
	}
	
	public static Object getValue(JSONObject json, String parentNode, String key) {
		Object result = null;

		if(json != null) {		
			try {
				// This throws when parentNode is missing or is not an object; the error is printed
				// and null is returned.
				JSONObject object = json.getJSONObject(parentNode);
				result = getValue(object, key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static JSONObject map2Json(Map<String, Object> map) {
		return (map != null && !map.isEmpty()) ? 
				new JSONObject(map) : null;
	}

	public static String getVerifyCode(JSONObject object, String key) {
		String value = "";
		try {
			// Any failure, including a null object or a missing "data" node, leaves the empty
			// string.
			value = object.getJSONObject("data").getString(key);
		} catch (Exception e) { }

		return value;
	}
}
