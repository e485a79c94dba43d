/*
 * Sends parameters as a URL-encoded form string, such as a=1&b=x+y, and reads the response as
 * text. handleResponse joins all lines of the stream. Depending on the inherited mIsEncry flag, it
 * then passes the text through convertUnicode or AndroidUtils.decodeString.
 */
package cn.zalsazo.baoxianguanjia.http;

import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * 将请求结果处理为字符串
 * 
 */
public class StringRequest extends BaseRequest<String> {

	public StringRequest(String requestUrl, Map requestParams) {
		super(requestUrl, requestParams);
	}
	
	public StringRequest(String requestUrl, Map<String, String> requestParams, String requestType) {
		super(requestUrl, requestParams, requestType);
	}
	
	public StringRequest(String requestUrl, Map<String, String> requestParams, boolean isEncry) {
		super(requestUrl, requestParams, isEncry);
	}
	
	public StringRequest(String requestUrl, Map<String, String> requestParams, String requestType, boolean isEncry) {
		super(requestUrl, requestParams, requestType, isEncry);
	}

	@Override
	public String handleResponse(InputStream inputStream, int contentLength) {
		
		if(inputStream == null) return "";
		
		// No charset is given, so bytes are decoded with the platform default.
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		
		StringBuilder strBuidler = new StringBuilder();
		String line = null;
		
		try {
			// readLine strips line endings and none are added back, so a multi-line response comes
			// back as one line.
			while((line = br.readLine()) != null) {
				strBuidler.append(line);
			}
		} catch (IOException e) {
			// After a read error, the text gathered so far is still returned.
			e.printStackTrace();
		} finally {
			try {
				br.close();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		String tempStr = strBuidler.toString();
		return !mIsEncry ? convertUnicode(tempStr) : AndroidUtils.decodeString(tempStr);
	}

	@Override
	protected String parseRequestParams() {
		Map<String, String> params = getRequestParams();
		if(params == null) return "";
		
		Set<String> keys = params.keySet();
		
		StringBuilder sBuilder = new StringBuilder();
		for(String key : keys) {
			// Keys are not encoded, and pairs follow the map's iteration order.
			sBuilder.append(String.format("%s=%s&", key, encodeValue(params.get(key))));
		}
		
		String paramStr = sBuilder.toString();
		// 去掉末尾的 '&'
		if(paramStr.length() > 0) {
			// Removes the trailing '&' left by the loop, so "a=1&b=2&" becomes "a=1&b=2"; an empty
			// map stays empty.
			paramStr = paramStr.substring(0, paramStr.length() - 1);
		}
		
		return paramStr;
	}

	private static String encodeValue(String value) {
		try {
			// String.valueOf turns a null value into the text "null", which is then encoded and
			// sent.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

}
