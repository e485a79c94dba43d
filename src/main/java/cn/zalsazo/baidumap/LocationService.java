/*
 * Wraps one Baidu LocationClient set up in the constructor. Callers register listeners first, then
 * call start() to receive fixes and stop() to end them.
 */
package cn.zalsazo.baidumap;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位服务的简单封装：注册监听后start()开始定位，stop()停止。
 */
public class LocationService {

    private LocationClient mClient;

    public LocationService(Context context) {
        mClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        // These options go in the constructor, so every start() of this client uses them: bd09ll
        // coordinates, GPS on, address lookup on.
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        mClient.setLocOption(option);
    }

    public void registerListener(BDLocationListener listener) {
        mClient.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        mClient.unRegisterLocationListener(listener);
    }

    public void start() {
        mClient.start();
    }

    public void stop() {
        mClient.stop();
    }
}
