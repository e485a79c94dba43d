package cn.zalsazo.baoxianguanjia.rxretrofit.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * <p>
 * description:cookie存储通用接口
 */
public interface CookieStore {
    /**
     * 添加 cookie
     *
     * @param url
     * @param iscookies
     */
    void add(HttpUrl url, List<Cookie> iscookies);

    /**
     * 获取当前url下的cookie
     *
     * @param url
     * @return
     */
    List<Cookie> get(HttpUrl url);

    /**
     * 获取所有cookie
     *
     * @return
     */
    List<Cookie> getCookies();

    /**
     * 移除当前url下的cookie
     *
     * @param url
     * @param cookie
     * @return
     */
    boolean remove(HttpUrl url, Cookie cookie);

    /**
     * 移除所有Cookie
     *
     * @return
     */
    boolean removeAll();
}
