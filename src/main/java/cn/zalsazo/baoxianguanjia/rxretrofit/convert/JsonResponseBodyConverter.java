/*
 * Turns an HTTP response body into T. It passes the body text through AndroidUtils.decodeString,
 * then reads the result with the Gson adapter when one is set.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.convert;

import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private TypeAdapter<T> mAdapter;

    public JsonResponseBodyConverter(TypeAdapter<T> adapter) {
        this.mAdapter = adapter;
    }


    @Override
    public T convert(ResponseBody value) throws IOException {
        // 获取服务器的整个数据字符串
        String responseContentStr = value.string();
        // 进行解密
        String desStr = AndroidUtils.decodeString(responseContentStr);

        // With no adapter, the decoded string itself is returned, which fits only when T is
        // String.
        T result = (T) desStr;
        if (mAdapter != null) {
            JsonReader jsonReader = new JsonReader(new StringReader(desStr));
            try {
                result = mAdapter.read(jsonReader);
            } finally {
                // Closes the body even if parsing throws.
                value.close();
            }
        }
        return result;
    }
}
