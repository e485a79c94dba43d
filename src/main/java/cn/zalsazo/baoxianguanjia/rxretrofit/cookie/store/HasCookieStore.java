package cn.zalsazo.baoxianguanjia.rxretrofit.cookie.store;

/**
 * <p>
 * description:cookie管理接口
 */
public interface HasCookieStore {
    /**
     * 得到持久化的{@link CookieStore}对象
     */
    CookieStore getCookieStore();
}
