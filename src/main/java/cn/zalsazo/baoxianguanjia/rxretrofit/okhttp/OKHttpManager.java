/*
 * Keeps one OkHttpClient per process, with a cookie jar over the persistent cookie store,
 * 60-second connect and read timeouts and a common interceptor. request adds a scheme when needed,
 * copies headers from a JSON string, and sends either a JSON POST or a GET. multipartRequest
 * builds a form body of file and text parts. Every call is asynchronous through enqueue, so
 * results reach the caller's Callback on OkHttp's threads. init fills the static version and
 * channel fields, which stay null until it runs.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.okhttp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.zalsazo.baoxianguanjia.model.UserDataManager;
import cn.zalsazo.baoxianguanjia.rxretrofit.cookie.CookieJarImpl;
import cn.zalsazo.baoxianguanjia.rxretrofit.cookie.store.PersistentCookieStore;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.interceptor.CommonInterceptor;
import cn.zalsazo.baoxianguanjia.utils.AndroidUtils;
import cn.zalsazo.baoxianguanjia.utils.LogUtils;
import cn.zalsazo.baoxianguanjia.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Description: okhttp请求管理
 */
public class OKHttpManager {
    private static final String TAG = "BXDD/OkHttpManager";

    private static final String GET = "GET";
    private static final String POST = "POST";

    public static String APP_VERSION;
    public static String CHANNEL;

    public static final String cKey = "YOUR_CKEY";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    public static volatile OKHttpManager mOKHttpManager;
    /**
     * Its cookie jar uses the same PersistentCookieStore singleton as WebViewCookieStore, so
     * cookies saved by either are visible to both.
     */
    public OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .cookieJar(new CookieJarImpl(PersistentCookieStore.singleInstance()))
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(new CommonInterceptor())
            .build();

    /**
     * Lazily creates the single instance on first call; later calls return that same object.
     */
    public static synchronized OKHttpManager getInstance(Context context) {

        if (mOKHttpManager == null) {
            synchronized (OKHttpManager.class) {
                if (mOKHttpManager == null) {
                    mOKHttpManager = new OKHttpManager();
                }
            }
        }
        return mOKHttpManager;
    }

    public static void init(Context context) {
        APP_VERSION = AndroidUtils.getVersion(context);

        ApplicationInfo ai = null;
        try {
            // GET_META_DATA is needed or metaData is null; on NameNotFoundException ai stays null
            // and CHANNEL keeps its old value.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (ai != null && ai.metaData != null) {
            // toString also covers non-string meta-data such as a numeric channel.
            Object gameId = ai.metaData.get("UMENG_CHANNEL");
            if (gameId != null) {
                CHANNEL = gameId.toString();
            }
            String channel = "";
            //如果存在特殊分值
            if (!TextUtils.isEmpty(channel)) {
                CHANNEL += "_";
            }
        }
    }

    /**
     * Returns a new map on each call, holding Uid, cKey and sKey, so callers can add their own
     * entries.
     */
    public static Map<String, Object> generalizeBaseParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("Uid", UserDataManager.getUserID(context));
        params.put("cKey", OKHttpManager.cKey);
        params.put("sKey", UserDataManager.getSKey(context));
        return params;
    }


    private String parseUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * okhttpclient请求方式
     *
     * @param method
     * @param url
     * @param requestParams
     * @param requestHeaders
     * @param callback
     */
    public void request(String method, String url, String requestParams, String requestHeaders, Callback callback) {
        url = parseUrl(url);

        Request.Builder requestBuilder = new Request.Builder();
        // requestHeaders must be a JSON object of header names to values; if it can't be parsed,
        // the error is printed and the request goes out without those headers.
        if (!TextUtils.isEmpty(requestHeaders)) {
            try {
                JSONObject headerJsonObject = new JSONObject(requestHeaders);
                Iterator<String> headerIterator = headerJsonObject.keys();
                while (headerIterator.hasNext()) {
                    String key = headerIterator.next();
                    String value = headerJsonObject.getString(key);
                    requestBuilder = requestBuilder.addHeader(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LogUtils.d(TAG, url + " 是否合法 -->" + URLUtil.isValidUrl(url));
        // OkHttp throws IllegalArgumentException here if the URL still can't be parsed; the
        // validity log above does not stop the request.
        requestBuilder.url(url);


        // An empty method or "post" in any case gives POST; any other value, such as "PUT", is
        // sent as GET.
        if (TextUtils.isEmpty(method) || method.equalsIgnoreCase("post")) {
            //默认Post
            post(requestBuilder, requestParams, callback);
        } else {
            get(requestBuilder, callback);
        }
    }

    /**
     * get请求
     *
     * @param requestBuilder
     * @param callback
     */
    private void get(Request.Builder requestBuilder, Callback callback) {
        Request okRequest = requestBuilder.get().build();
        mOkHttpClient.newCall(okRequest).enqueue(callback);
    }

    /**
     * post请求
     *
     * @param requestBuilder
     * @param params
     * @param callback
     */
    private void post(Request.Builder requestBuilder, String params, Callback callback) {
        // The params string is sent as the raw request body with a JSON content type; it is not
        // encoded as form fields.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                Utils.getString(params));
        Request request = requestBuilder
                .post(body)
                .build();
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    private static final String FILE_HEADER_PART = "form-data; name=%s;filename=%s";

    public void multipartRequest(String url, Map<String, Object> params, Callback callback) {
        Request uploadReq = getMultipartReqeust(params, parseUrl(url));
        mOkHttpClient.newCall(uploadReq).enqueue(callback);
    }

    /**
     * File values become file parts named by the file's name with type application/octet-stream;
     * other values become text parts via toString, e.g. {"img": a.png, "uid": 42} gives a file
     * part "img" and a text part "uid"="42".
     */
    private Request getMultipartReqeust(Map<String, Object> params, String url) {

        MultipartBody.Builder mFileBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        //拼接params
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof File) {

                File mFactsFile = (File) value;
                String mFileName = mFactsFile.getName();
                RequestBody mRequestBody = RequestBody.create(
                        MediaType.parse("application/octet-stream"), mFactsFile);

                mFileBodyBuilder.addFormDataPart(key, mFileName, mRequestBody);
            } else {

                String paramsValue = value.toString();
                mFileBodyBuilder.addFormDataPart(key, paramsValue);
            }
        }
        Request.Builder mRequestBuilder = new Request.Builder();
        // Unlike request, no custom headers are added here; the client's interceptor and cookie
        // jar still apply.
        return mRequestBuilder
                .post(mFileBodyBuilder.build())
                .url(url)
                .build();
    }

}
