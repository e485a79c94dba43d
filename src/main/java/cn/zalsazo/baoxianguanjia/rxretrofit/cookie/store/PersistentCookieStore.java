/*
 * Keeps cookies both in memory and in a private SharedPreferences file. The constructor reloads
 * every saved host entry and drops cookies that fail to parse or have expired. add and remove
 * change one host's in-memory map and then rewrite that host's preference entry through save.
 * Every public instance method is synchronized, so the map is not changed while another thread
 * reads it.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zalsazo.baoxianguanjia.application.BXApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cookie 持久化：内存里按 host 保存，同时写入 SharedPreferences(每个 host 一条，值为 {domain, cookie(Set-Cookie 串)} 的 JSON 数组)
 */
public class PersistentCookieStore implements CookieStore {
    private static final String COOKIE_PREFS = "CookiePrefsFile";

    /**
     * Created lazily from the application Context, so the preference file is read once per
     * process.
     */
    private static PersistentCookieStore instance;

    private final SharedPreferences cookiePrefs;
    /** host -> (name@domain@path -> cookie) */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public static synchronized PersistentCookieStore singleInstance() {
        if (instance == null) {
            instance = new PersistentCookieStore(BXApplication.getApplication());
        }
        return instance;
    }

    private PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            Map<String, Cookie> hostCookies = new HashMap<>();
            try {
                // String.valueOf accepts any stored type. A bad entry stops parsing for that host,
                // but the cookies read before it are kept, because the put below runs after the
                // catch.
                JSONArray array = new JSONArray(String.valueOf(entry.getValue()));
                for (int i = 0; i < array.length(); i++) {
                    Cookie cookie = decode(array.getJSONObject(i));
                    if (cookie != null && !isExpired(cookie)) {
                        hostCookies.put(cookieKey(cookie), cookie);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty map is stored for the host even when nothing parsed; a later save for that
            // host drops it.
            cookies.put(entry.getKey(), hostCookies);
        }
    }

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> iscookies) {
        if (iscookies == null) {
            return;
        }
        // Cookies are grouped under the request host, not the cookie domain, so the same cookie
        // sent by two hosts is stored twice.
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new HashMap<>();
            cookies.put(url.host(), hostCookies);
        }
        for (Cookie cookie : iscookies) {
            // 过期的 cookie 表示删除
            if (isExpired(cookie)) {
                hostCookies.remove(cookieKey(cookie));
            } else {
                // Keys combine name, domain and path, so a new cookie with the same three values
                // replaces the old one.
                hostCookies.put(cookieKey(cookie), cookie);
            }
        }
        // save runs even if every cookie of the host was removed, and in that case it deletes the
        // host's entry.
        save(url.host());
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        // The cookies of every host are checked, not only those of url.host(). Cookie.matches
        // decides by domain, path and the secure flag, so a cookie for a parent domain stored
        // under one host is also sent to a sibling host.
        for (Map<String, Cookie> hostCookies : cookies.values()) {
            for (Cookie cookie : hostCookies.values()) {
                // Expired cookies are filtered out of the result, but they stay in memory and in
                // the preferences.
                if (!isExpired(cookie) && cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        // Unlike get, this lists expired cookies too, because nothing is filtered.
        List<Cookie> result = new ArrayList<>();
        for (Map<String, Cookie> hostCookies : cookies.values()) {
            result.addAll(hostCookies.values());
        }
        return result;
    }

    @Override
    public synchronized boolean remove(HttpUrl url, Cookie cookie) {
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        // The lookup uses url.host(), so the host must be the one the cookie was stored under; any
        // Cookie with the same name, domain and path removes the stored one.
        if (hostCookies == null || hostCookies.remove(cookieKey(cookie)) == null) {
            return false;
        }
        save(url.host());
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        cookies.clear();
        // Memory is cleared at once; apply writes the cleared file in the background.
        cookiePrefs.edit().clear().apply();
        return true;
    }

    private void save(String host) {
        Map<String, Cookie> hostCookies = cookies.get(host);
        // An empty or missing host is dropped from both memory and preferences instead of being
        // saved as an empty array.
        if (hostCookies == null || hostCookies.isEmpty()) {
            cookies.remove(host);
            cookiePrefs.edit().remove(host).apply();
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (Cookie cookie : hostCookies.values()) {
                // Each entry pairs the domain with the Set-Cookie text from toString, which decode
                // parses back.
                array.put(new JSONObject().put("domain", cookie.domain()).put("cookie", cookie.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a JSONException stops the loop, the cookies added to the array before it are still
        // written.
        cookiePrefs.edit().putString(host, array.toString()).apply();
    }

    /**
     * Cookie.toString() 是 Set-Cookie 的格式，用 cookie 自己的域名解析回来
     */
    private static Cookie decode(JSONObject object) throws JSONException {
        // The domain becomes a throwaway http URL so that Cookie.parse has a host to check the
        // cookie against. A domain that HttpUrl rejects gives null, and the constructor skips that
        // cookie. A session cookie's text has no expiry, so it parses back as never expiring.
        HttpUrl url = HttpUrl.parse("http://" + object.getString("domain") + "/");
        return url == null ? null : Cookie.parse(url, object.getString("cookie"));
    }

    private static String cookieKey(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + "@" + cookie.path();
    }

    private static boolean isExpired(Cookie cookie) {
        // A cookie whose expiry equals the current millisecond still counts as live; e.g.
        // expiresAt 1000 at time 1000 is not expired.
        return cookie.expiresAt() < System.currentTimeMillis();
    }
}
