/*
 * Retrofit calls whose full target URL is supplied on each call through @Url.
 */
package cn.zalsazo.baoxianguanjia.rxretrofit.api;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface DynamicService {

    @POST
    Observable<String> positionRequest(@Url String routerUrl,@Body Map<String, Object> map);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String downUrl);
}
