/*
 * Runs one HTTP request per execute call on a fresh background thread through HttpURLConnection
 * and hands the result to a listener on the main thread. Subclasses supply parseRequestParams,
 * which builds the query string or body, and handleResponse, which turns the response stream into
 * T while still on the worker thread. request() resolves the host, sends the call and always
 * disconnects. postResult delivers through one main-looper Handler shared by all requests, and an
 * IOException during the request delivers null.
 */
package cn.zalsazo.baoxianguanjia.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.rxretrofit.host.HostConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 请求基类：在后台线程用 HttpURLConnection 请求，结果在主线程交给监听器(失败时为 null)
 */
public abstract class BaseRequest<T> {
    public static final String GET = "GET";
    public static final String POST = "POST";

    /**
     * Static, so every request and subclass posts to the same Handler; it is bound to the main
     * Looper whatever thread first loads the class.
     */
    protected static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String mRequestUrl;
    private Map<String, String> mRequestParams;
    /**
     * Defaults to POST; any value other than GET (compared ignoring case) is also sent as POST.
     */
    private String mRequestType = POST;
    /** 返回是否需要解密，请求参数是否加密(JsonRequest) */
    protected boolean mIsEncry = true;
    private OnRequestSuccessedListener mListener;

    public BaseRequest(String requestUrl, Map<String, String> requestParams) {
        mRequestUrl = requestUrl;
        mRequestParams = requestParams;
    }

    public BaseRequest(String requestUrl, Map<String, String> requestParams, String requestType) {
        this(requestUrl, requestParams);
        mRequestType = requestType;
    }

    public BaseRequest(String requestUrl, Map<String, String> requestParams, boolean isEncry) {
        this(requestUrl, requestParams);
        mIsEncry = isEncry;
    }

    public BaseRequest(String requestUrl, Map<String, String> requestParams, String requestType, boolean isEncry) {
        this(requestUrl, requestParams, requestType);
        mIsEncry = isEncry;
    }

    public Map<String, String> getRequestParams() {
        return mRequestParams;
    }

    public void setOnSuccessedListener(OnRequestSuccessedListener listener) {
        mListener = listener;
    }

    /**
     * 处理返回的数据流，在后台线程执行
     */
    public abstract T handleResponse(InputStream inputStream, int contentLength);

    /**
     * 请求参数转成请求体(GET 时拼在地址后)
     */
    protected abstract String parseRequestParams();

    /**
     * 异步执行请求
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An IOException leaves result null, so the listener is still called, with null.
                T result = null;
                try {
                    result = request();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                postResult(result);
            }
        }).start();
    }

    private T request() throws IOException {
        // The stored URL goes through HostConfig.resolve before use; params are built once and
        // then used either as the query string or as the body.
        String url = HostConfig.resolve(mRequestUrl);
        String params = parseRequestParams();
        boolean isGet = GET.equalsIgnoreCase(mRequestType);
        if (isGet && !TextUtils.isEmpty(params)) {
            // Example: url a?x=1 with params y=2 becomes a?x=1&y=2, and a URL without a ? gets
            // ?y=2; empty params leave a GET URL unchanged.
            url += (url.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 30 seconds to connect and 60 seconds of waiting between reads.
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(60 * 1000);
            connection.setRequestMethod(isGet ? GET : POST);
            if (!isGet) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                // Null params are sent as an empty body; otherwise the text is encoded as UTF-8.
                os.write(params == null ? new byte[0] : params.getBytes("UTF-8"));
                os.close();
            }
            // handleResponse has to finish reading before it returns, because the finally block
            // disconnects right afterwards.
            return handleResponse(connection.getInputStream(), connection.getContentLength());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 在主线程把结果交给监听器
     */
    protected void postResult(final Object result) {
        // The listener is read only when the posted runnable runs on the main thread, so a
        // listener set after execute still gets the result; if none is set, the result is dropped.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRequestSuccessed(result);
                }
            }
        });
    }

    /**
     * 把 \\uXXXX 转成对应的字符
     */
    public static String convertUnicode(String str) {
        if (str == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement stops a decoded $ or backslash from being read by appendReplacement
            // as a group reference or an escape.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public interface OnRequestSuccessedListener {
        void onRequestSuccessed(Object result);
    }
}
