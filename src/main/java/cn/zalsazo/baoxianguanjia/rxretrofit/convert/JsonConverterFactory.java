/*
 * Retrofit converter factory for the encoded service setup. A request with a Map body becomes JSON
 * text passed through AndroidUtils.encodeString, and every reply goes to
 * JsonResponseBodyConverter. A request body of any other type gets null, so Retrofit tries the
 * next factory.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.convert;

import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 加密接口的转换：请求 Map -> JSON -> 加密；返回 解密 -> String 或 Gson 解析
 */
public class JsonConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");

    private final Gson gson = new Gson();

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A String reply gets a converter with no Gson adapter; every other type gets a Gson
        // TypeAdapter for that exact Type, so generic types such as lists keep their element type.
        if (type == String.class) {
            return new JsonResponseBodyConverter<String>(null);
        }
        return new JsonResponseBodyConverter<>(gson.getAdapter(TypeToken.get(type)));
    }

    /**
     * RequestBody 交给 Retrofit 自带的转换
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // getRawType strips generics, so both Map<String, Object> and HashMap parameters match.
        if (!Map.class.isAssignableFrom(getRawType(type))) {
            return null;
        }
        // The raw Map is handed to the JSONObject constructor, and the resulting text, after
        // encodeString, is sent as text/plain.
        return new Converter<Map, RequestBody>() {
            @Override
            public RequestBody convert(Map value) throws IOException {
                // 参数里有 JSONObject/JSONArray，用 JSONObject 而不是 Gson 生成
                return RequestBody.create(MEDIA_TYPE, AndroidUtils.encodeString(new JSONObject(value)));
            }
        };
    }
}
