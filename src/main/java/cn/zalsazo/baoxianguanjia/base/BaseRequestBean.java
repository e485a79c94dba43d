/*
 * Request payload types; DeviceInfo carries the device ID, a fixed type 1 and the channel, each
 * read when an instance is created.
 */
package cn.zalsazo.baoxianguanjia.base;

import cn.zalsazo.baoxianguanjia.rxretrofit.okhttp.OKHttpManager;
import cn.zalsazo.baoxianguanjia.utils.Constants;

public class BaseRequestBean {
    public static class DeviceInfo {
        public String ID = Constants.deviceID;
        public int type = 1;
        public String channel = OKHttpManager.CHANNEL;
    }
}
