/*
 * Posts a parameter map to a given address and parses the reply into the chosen class with Gson.
 * CommonBuilder gathers the options, and build copies them. request gets a service from getService
 * and, when intercept was set, routes the raw string through FlatResponseProvider.flatMapBXDD. It
 * then maps the string to T.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.api;

import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.rxjava.rxbus.FlatResponseProvider;
import cn.zalsazo.baoxianguanjia.rxretrofit.RetroUtils;
import cn.zalsazo.baoxianguanjia.rxretrofit.convert.StringConvertFactory;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OkClientProvider;

import com.google.gson.Gson;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.functions.Func1;

/**
 * 按地址动态请求(POST Map)，返回用 Gson 解析成 T
 */
public class DynamicAPI<T> {
    private boolean intercept;
    private boolean encrypt;
    private String url;
    private Class<T> clazz;

    private DynamicAPI(CommonBuilder<T> builder) {
        intercept = builder.intercept;
        encrypt = builder.encrypt;
        url = builder.url;
        clazz = builder.clazz;
    }

    public Observable<T> request(Map<String, Object> params) {
        // getService runs on every request, so the plain path builds a new Retrofit and a new
        // OkHttpClient each time.
        Observable<String> observable = getService().positionRequest(url, params);
        if (intercept) {
            observable = observable.flatMap(FlatResponseProvider.<String, BaseBean>flatMapBXDD());
        }
        return observable.map(new Func1<String, T>() {
            @Override
            public T call(String s) {
                // A new Gson is made per emission; a JSON syntax error thrown here ends the stream
                // through onError.
                return new Gson().fromJson(s, clazz);
            }
        });
    }

    /**
     * encrypt 时走加密的 Retrofit，否则参数和返回都是明文
     */
    private DynamicService getService() {
        if (encrypt) {
            return RetroUtils.getApi(DynamicService.class);
        }
        // Plain path: StringConvertFactory sends the map as JSON text and hands the reply back as
        // an unchanged String, using a client from OkClientProvider.
        return new Retrofit.Builder()
                .baseUrl("https://www.insurance-app.example/")
                .addConverterFactory(StringConvertFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(OkClientProvider.create())
                .build()
                .create(DynamicService.class);
    }

    public static class CommonBuilder<T> {
        private boolean intercept;
        private boolean encrypt;
        private String url;
        private Class<T> clazz;

        /**
         * 检查返回的 status(同 flatMapBXDD)，失败时发出 APIException
         */
        public CommonBuilder<T> intercept() {
            intercept = true;
            return this;
        }

        /**
         * 参数加密、返回解密
         */
        public CommonBuilder<T> encrypt() {
            encrypt = true;
            return this;
        }

        public CommonBuilder<T> url(String url) {
            this.url = url;
            return this;
        }

        /**
         * 返回解析的类型；换了类型的 builder 沿用已设的选项
         */
        @SuppressWarnings("unchecked")
        public <R> CommonBuilder<R> setClass(Class<R> clazz) {
            // The unchecked cast works because type parameters are erased at runtime. The same
            // builder object comes back with a new type, so intercept, encrypt and url already set
            // carry over.
            CommonBuilder<R> builder = (CommonBuilder<R>) this;
            builder.clazz = clazz;
            return builder;
        }

        /**
         * The DynamicAPI constructor copies the current fields, so later changes to this builder
         * do not affect the instance built here.
         */
        public DynamicAPI<T> build() {
            return new DynamicAPI<>(this);
        }
    }
}
