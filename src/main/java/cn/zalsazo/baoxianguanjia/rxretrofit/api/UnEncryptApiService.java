package cn.zalsazo.baoxianguanjia.rxretrofit.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 不加密参数的请求api的接口
 */

public interface UnEncryptApiService {
    // 上传设备信息
    @FormUrlEncoded
    @POST("http://c.appservice.example/device/ybx/upload.php")
    Observable<String> uploadDeviceInfo(@Field("data") String data, @Field("deviceId") String deviceId);
}
