/*
 * Rewrites each outgoing request: the URL goes through HostConfig.resolve, and a common User-Agent
 * from RetroUtils is added unless one is already set. newBuilder copies the method, body and other
 * headers unchanged.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.interceptor;

import cn.zalsazo.baoxianguanjia.rxretrofit.RetroUtils;
import cn.zalsazo.baoxianguanjia.rxretrofit.host.HostConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 公共请求头(User-Agent)，并按 HostConfig 的设置改写请求地址；不动请求体
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Request.Builder.url(String) throws IllegalArgumentException if the resolved text is not
        // a valid http or https URL.
        Request.Builder builder = request.newBuilder()
                .url(HostConfig.resolve(request.url().toString()));
        // 调用方(如 JS sendRequest)自己给的 User-Agent 保留
        if (request.header("User-Agent") == null) {
            builder.header("User-Agent", RetroUtils.getCommonUserAgent());
        }
        return chain.proceed(builder.build());
    }
}
