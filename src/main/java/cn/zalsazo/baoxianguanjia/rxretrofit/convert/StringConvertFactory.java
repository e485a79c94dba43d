/*
 * Converter factory that handles only String replies and Map request bodies; it returns null
 * otherwise, so Retrofit moves on to later factories. Replies are read whole into a String. Map
 * bodies are written as JSON text with an application/json type.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.convert;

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
 * 不加密接口的转换：返回原样的字符串，Map 请求体为明文 JSON
 */
public class StringConvertFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public static StringConvertFactory create() {
        return new StringConvertFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != String.class) {
            return null;
        }
        return new Converter<ResponseBody, String>() {
            @Override
            public String convert(ResponseBody value) throws IOException {
                // string() reads the whole body into memory; the finally block closes the body
                // even if reading throws.
                try {
                    return value.string();
                } finally {
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (!Map.class.isAssignableFrom(getRawType(type))) {
            return null;
        }
        return new Converter<Map, RequestBody>() {
            @Override
            public RequestBody convert(Map value) throws IOException {
                // The map's entries become one JSON object; e.g. a=1 and b="x" yield the body
                // {"a":1,"b":"x"}, though the key order may differ.
                return RequestBody.create(MEDIA_TYPE, new JSONObject(value).toString());
            }
        };
    }
}
