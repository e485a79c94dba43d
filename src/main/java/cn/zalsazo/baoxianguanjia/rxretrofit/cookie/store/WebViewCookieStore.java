/*
 * Bridges OkHttp cookies with the Android WebView cookie manager and the shared
 * PersistentCookieStore. add writes each cookie into the WebView manager under the request URL,
 * syncs it, and then hands the same list to the persistent store. get merges the persistent
 * store's cookies with those parsed from the WebView cookie header. getCookies, remove and
 * removeAll go to the persistent store alone. IP hosts are first mapped back to domain names, so
 * both stores see the same host.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.cookie.store;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.zalsazo.baoxianguanjia.model.AppLifecycle;
import cn.zalsazo.baoxianguanjia.rxretrofit.host.HostConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class WebViewCookieStore implements CookieStore {
    private CookieManager mCookieManager;
    private Context mContext;
    private CookieSyncManager mCookieSyncManager;
    private PersistentCookieStore mPersistentCookieStore;

    /**
     * The sync manager must be created before sync() can be called; setAcceptCookie(true) switches
     * on cookie storage for every WebView in the process.
     */
    public WebViewCookieStore(Context mContext) {
        this.mContext = mContext;
        this.mCookieSyncManager = CookieSyncManager.createInstance(this.mContext);
        this.mCookieManager = CookieManager.getInstance();
        this.mCookieManager.setAcceptCookie(true);
        this.mCookieSyncManager.sync();
        mPersistentCookieStore = PersistentCookieStore.singleInstance();
    }

    @Override
    public void add(HttpUrl url, List<Cookie> iscookies) {
        // Map the host before either store is touched, so cookies for an IP request are stored
        // under the domain.
        url = ipToHostMap(url);
        if (iscookies != null) {
            String stringBuilder = url.url().toString();
            for (Cookie mCookie : iscookies) {
                mCookieManager.setCookie(stringBuilder, mCookie.toString());
            }
            mCookieSyncManager.sync();
        }
        // The persistent store is called even when iscookies is null.
        mPersistentCookieStore.add(url, iscookies);
    }

    @Override
    public List<Cookie> get(HttpUrl url) {
        url = ipToHostMap(url);
        // WebView returns only name=value pairs, e.g. "a=1; b=2", which split and trim into "a=1"
        // and "b=2", each parsed against url as a host-only cookie with default attributes.
        String cookie = this.mCookieManager.getCookie(url.url().toString());
        List<Cookie> dbCookies = mPersistentCookieStore.get(url);
        // A null result becomes an empty list so WebView cookies can still be appended.
        if (dbCookies == null) {
            dbCookies = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(cookie)) {
            for (String part : cookie.split(";")) {
                Cookie mCookie = Cookie.parse(url, part.trim());
                if (mCookie != null) {
                    dbCookies.add(mCookie);
                }
            }
        }
        return dbCookies;
    }

    /**
     * 将ip换成host
     *
     * @param url
     */
    private HttpUrl ipToHostMap(HttpUrl url) {
        String domainName = url.host();
        // isIp treats any host with no ASCII letter as an IP.
        if (!HostConfig.isIp(domainName)) {
            return url;
        }
        Map<String, Object> settings = AppLifecycle.get().getHijackMap();
        if (settings == null) return url;

        // "hostIPs" maps a domain to its IP; a missing map or entry leaves the URL unchanged.
        Map<String, String> iPHosts = (Map<String, String>) settings.get("hostIPs");
        if (iPHosts == null) return url;

        for (Map.Entry<String, String> entry : iPHosts.entrySet()) {
            String ip = entry.getValue();
            if (domainName.equals(ip)) {
                String replaceUrl = url.url().toString().replace(domainName, entry.getKey());
                url = HttpUrl.parse(replaceUrl);
            }
        }
        return url;
    }

    @Override
    public List<Cookie> getCookies() {
        return mPersistentCookieStore.getCookies();
    }

    @Override
    public boolean remove(HttpUrl url, Cookie cookie) {
        return mPersistentCookieStore.remove(url, cookie);
    }

    @Override
    public boolean removeAll() {
        return mPersistentCookieStore.removeAll();
    }
}
