/*
 * Builds a new OkHttpClient on each call, with its own connection pool and dispatcher. All of
 * these clients share the one persistent cookie store. Each has 60-second connect and read
 * timeouts and runs CommonInterceptor on every request.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.okhttp;

import cn.zalsazo.baoxianguanjia.rxretrofit.cookie.CookieJarImpl;
import cn.zalsazo.baoxianguanjia.rxretrofit.cookie.store.PersistentCookieStore;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.interceptor.CommonInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Retrofit 用的 OkHttpClient，设置与 OKHttpManager 的一致
 */
public class OkClientProvider {

    public static OkHttpClient create() {
        return new OkHttpClient.Builder()
                .cookieJar(new CookieJarImpl(PersistentCookieStore.singleInstance()))
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new CommonInterceptor())
                .build();
    }
}
