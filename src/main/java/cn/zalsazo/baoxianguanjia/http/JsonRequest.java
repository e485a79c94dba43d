/*
 * Builds the body of a JSON request by turning the parameter map into a JSON object string. When
 * encryption is on, that string's bytes go through DES3Utils.encryptMode and then
 * Base64Util.encode. handleResponse returns null, so this request type yields no parsed result.
 */
package cn.zalsazo.baoxianguanjia.http;

import cn.zalsazo.baoxianguanjia.utils.Base64Util;
import cn.zalsazo.baoxianguanjia.utils.DES3Utils;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public class JsonRequest extends BaseRequest<Class<?>> {

	public JsonRequest(String requestUrl, Map<String, String> requestParams) {
		super(requestUrl, requestParams);
	}
	
	public JsonRequest(String requestUrl, Map<String, String> requestParams, String requestType) {
		super(requestUrl, requestParams, requestType);
	}
	
	public JsonRequest(String requestUrl, Map<String, String> requestParams, boolean isEncry) {
		super(requestUrl, requestParams, isEncry);
	}
	
	public JsonRequest(String requestUrl, Map<String, String> requestParams, String requestType, boolean isEncry) {
		super(requestUrl, requestParams, requestType, isEncry);
	}

	@Override
	public Class<?> handleResponse(InputStream inputStream, int contentLength) {
		return null;
	}

	@Override
	protected String parseRequestParams() {
		Map<String, String> params = getRequestParams();
		// A null map gives an empty body, not "{}".
		if(params == null) return "";
		
		JSONObject jsonObject = new JSONObject(params);
		String paramStr = "";
		
		if(!mIsEncry) {
			paramStr = jsonObject.toString();
		} else {
			// getBytes() uses the platform default charset, so the encrypted bytes depend on it.
			paramStr = Base64Util.encode(DES3Utils.encryptMode(jsonObject.toString().getBytes()));
		}
		
		return paramStr;
	}

}
