/*
 * Supplies reusable RxJava steps that pass each response item through one of ResponseSubscriber's
 * BXDD, PUSH or DATA checks by way of flatMap, plus a mapper that pulls a url out of a JSON
 * string. The two transformers are built once when the class loads and handed to every caller,
 * while the flatMap factories build a new Func1 on each call. Callers apply a transformer with
 * compose, or pass a Func1 to flatMap themselves.
 */
package cn.zalsazo.baoxianguanjia.rxjava.rxbus;

import cn.zalsazo.baoxianguanjia.base.BaseBean;
import cn.zalsazo.baoxianguanjia.rxretrofit.subscriber.ResponseSubscriber;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class FlatResponseProvider {

    /**
     * Log tag for the thread-name lines written while each item is checked.
     */
    public static final String SCHEDULER_DEBUG = "Schdulers/debug";

    /**
     * Raw type, so this one instance can be returned as a Transformer of any T by
     * flatBXDDResponse.
     */
    private static Observable.Transformer bxddResponseFlat = createBXDDResponseFlat();

    @SuppressWarnings("unchecked")
    private static <T> Observable.Transformer<T,T> createBXDDResponseFlat() {
        // Each element goes through the check; the element type never changes.
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                return tObservable.flatMap(new Func1<T, Observable<T>>() {
                    @Override
                    public Observable<T> call(T t) {
                        // Logs the name of the thread the check runs on, which shows which
                        // scheduler is active at this point.
                        LogUtils.d(SCHEDULER_DEBUG, "tObservable -- >" + Thread.currentThread().getName());
                        // The returned observable replaces the item: if it completes empty the
                        // item is dropped, and if it errors the whole stream ends with that error.
                        return ResponseSubscriber.flatBXDDResponse(t);
                    }
                });
            }
        };
    }

    /**
     * Same sharing as the BXDD transformer, but each item goes through the PUSH check.
     */
    private static Observable.Transformer pushResponseFlat = createPUSHResponseFlat();

    @SuppressWarnings("unchecked")
    private static <T> Observable.Transformer<T,T> createPUSHResponseFlat() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                return tObservable.flatMap(new Func1<T, Observable<T>>() {
                    @Override
                    public Observable<T> call(T t) {
                        LogUtils.d(SCHEDULER_DEBUG, "tObservable -- >" + Thread.currentThread().getName());
                        return ResponseSubscriber.flatPUSHResponse(t);
                    }
                });
            }
        };
    }

    /**
     * Returns the shared instance, and the unchecked cast from the raw field to Transformer<T, T>
     * is what the suppression covers.
     */
    @SuppressWarnings("unchecked")
    public static <T> Observable.Transformer<T, T> flatBXDDResponse() {
        return bxddResponseFlat;
    }

    @SuppressWarnings("unchecked")
    public static <T> Observable.Transformer<T, T> flatPUSHResponse() {
        return pushResponseFlat;
    }

    /**
     * Unlike flatBXDDResponse, this gives a bare function for a caller's own flatMap, and each
     * call makes a new instance.
     */
    public static <T, B extends BaseBean> Func1<T, Observable<T>> flatMapBXDD() {
        return new Func1<T, Observable<T>>() {
            @Override
            public Observable<T> call(T response) {
                return ResponseSubscriber.flatBXDDResponse(response);
            }
        };
    }

    public static <T, B extends BaseBean> Func1<T, Observable<T>> flatMapPUSH() {
        return new Func1<T, Observable<T>>() {
            @Override
            public Observable<T> call(T response) {
                return ResponseSubscriber.flatPUSHResponse(response);
            }
        };
    }

    /**
     * Same as flatMapBXDD, but uses the DATA variant.
     */
    public static <T, B extends BaseBean> Func1<T, Observable<T>> flatMapDATA() {
        return new Func1<T, Observable<T>>() {
            @Override
            public Observable<T> call(T response) {
                return ResponseSubscriber.flatDATAResponse(response);
            }
        };
    }

    /**
     * Looks for "url" at the top level first and only then under "data". For example,
     * {"data":{"url":"x"}} gives "x", while {"code":0} makes getJSONObject throw, so the result is
     * "".
     */
    public static Func1<String, String> singleLoginUrlMap() {
        return new Func1<String, String>() {
            @Override
            public String call(String data) {
                // Stays "" whenever parsing fails or the key is absent, so callers get an empty
                // string and not an exception.
                String url = "";
                try {
                    JSONObject object = new JSONObject(data);
                    // the url is either at the top level or nested under "data"
                    if (object.has("url")) {
                        url = object.getString("url");
                    } else {
                        object = object.getJSONObject("data");
                        if (object != null) {
                            url = object.getString("url");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return url;
            }
        };
    }

}
