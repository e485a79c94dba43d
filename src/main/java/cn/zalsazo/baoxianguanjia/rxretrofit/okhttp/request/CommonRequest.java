/*
 * Builds an OkHttp GET request from a url and optional headers, then sends it asynchronously. The
 * setters only record state. build() resolves the url through HostConfig, chooses a client and
 * enqueues the call, so every setter must run before build().
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.request;

import cn.zalsazo.baoxianguanjia.rxretrofit.host.HostConfig;
import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OkClientProvider;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 普通的 GET 请求，异步执行
 */
public class CommonRequest {

    public static class Builder {
        private String url;
        /**
         * Headers collect here. header() replaces any earlier value under the same name, so a
         * later headers() map or header() call wins over an earlier one.
         */
        private Request.Builder requestBuilder = new Request.Builder();
        private OkHttpClient client;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * headers 可以为 null
         */
        public Builder headers(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    requestBuilder.header(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public Builder header(String name, String value) {
            requestBuilder.header(name, value);
            return this;
        }

        public Builder httpClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        /**
         * 发出请求，结果在 OkHttp 的线程回调
         */
        public void build(Callback callback) {
            // If httpClient() was never called, the client comes from OkClientProvider.create()
            // and stays in the field for later build() calls on this Builder.
            if (client == null) {
                client = OkClientProvider.create();
            }
            Request request = requestBuilder.url(HostConfig.resolve(url)).get().build();
            client.newCall(request).enqueue(callback);
        }
    }
}
