/*
 * Lets OkHttp read and write cookies through a CookieStore: cookies from each response go to add,
 * and cookies for each request come from get. getCookieStore exposes the same store so that it can
 * be listed or cleared elsewhere.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.cookie;

import cn.zalsazo.baoxianguanjia.rxretrofit.cookie.store.CookieStore;
import cn.zalsazo.baoxianguanjia.rxretrofit.cookie.store.HasCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 把 OkHttp 的 cookie 交给 CookieStore 保存和读取
 */
public class CookieJarImpl implements CookieJar, HasCookieStore {
    private CookieStore cookieStore;

    public CookieJarImpl(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.add(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.get(url);
    }

    @Override
    public CookieStore getCookieStore() {
        return cookieStore;
    }
}
