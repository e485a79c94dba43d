/*
 * Holds a lazily created singleton that builds one Retrofit with the JSON converter, the RxJava
 * call adapter and the OkHttp client, and caches an ApiService made from it. getApi() returns that
 * cached service, getApi(Class) makes a new proxy from the same Retrofit, and getUnEncryptApi
 * builds a fresh Retrofit with the string converter on every call. Static helpers also build the
 * user-agent string and add device details to request parameters.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit;

import cn.zalsazo.baoxianguanjia.rxretrofit.api.ApiService;
import cn.zalsazo.baoxianguanjia.rxretrofit.api.UnEncryptApiService;
import cn.zalsazo.baoxianguanjia.rxretrofit.convert.JsonConverterFactory;
import cn.zalsazo.baoxianguanjia.rxretrofit.convert.StringConvertFactory;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OkClientProvider;
import cn.zalsazo.baoxianguanjia.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetroUtils {
    private Retrofit encryptRetrofit;
    private ApiService apiService;

    /**
     * Volatile, so a thread that skips the lock in getInstance still sees a fully built instance.
     */
    private static volatile RetroUtils retroUtils;

    /**
     * If the system agent is "Dalvik/2.1.0", the result is "Dalvik/2.1.0 YiBaoXian/" followed by
     * APP_VERSION. If the property is unset, the string begins with "null".
     */
    public static String getCommonUserAgent(){
        String systemUserAgent = System.getProperty("http.agent");
        return systemUserAgent+" YiBaoXian/"+OKHttpManager.APP_VERSION;
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner one stops two threads that both saw null from each building an instance.
     */
    private static RetroUtils getInstance(){
        if (retroUtils == null){
            synchronized (RetroUtils.class){
                if (retroUtils == null){
                    retroUtils = new RetroUtils();
                }
            }
        }
        return retroUtils;
    }

    public static ApiService getApi(){
        return getInstance().apiService;
    }

    /**
     * Every call creates a new proxy from the shared Retrofit, so callers may want to keep the
     * result.
     */
    public static <T> T getApi(Class<T> clazz){
        return getInstance().encryptRetrofit.create(clazz);
    }

    public static UnEncryptApiService getUnEncryptApi(){
        // Builds a whole new Retrofit on each call, calling OkClientProvider.create() again, and
        // uses the string converter where getApi uses the JSON one.
        return getInstance().createNew().create(UnEncryptApiService.class);
    }

    private RetroUtils(){
        encryptRetrofit = new Retrofit.Builder()
                .baseUrl("https://www.insurance-app.example/")
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(OkClientProvider.create())
                .build();
        apiService = encryptRetrofit.create(ApiService.class);
    }

    /**
     * Adds a deviceInfo entry holding a JSONObject with ID, type 1 and channel, and replaces any
     * deviceInfo already in the map.
     */
    public static void appendCommonParams(Map params) {
        if(params == null){
            params = new HashMap();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("ID", Constants.deviceID);
            object.put("type", 1);
            object.put("channel", OKHttpManager.CHANNEL);
        } catch (JSONException e) {
            // A failed put is only logged, and the object that may be partly filled is still added
            // below.
            e.printStackTrace();
        }

        params.put("deviceInfo", object);
    }

    private Retrofit createNew(){
        return new Retrofit.Builder()
                .baseUrl("https://www.insurance-app.example/")
                .addConverterFactory(StringConvertFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(OkClientProvider.create())
                .build();
    }
}
