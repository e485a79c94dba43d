/*
 * Wraps a Baidu LocationClient set up for bd09ll coordinates, GPS and addresses. requestLocation
 * notifies the listener, then either starts the client or asks the running client for another fix.
 * Each fix reaches mLocationListener. A fix that is neither GPS nor network fails with code 1. Any
 * other fix is stored as the shared last location and then reported, or fails with code 3 if it
 * has no city. The static helpers measure distance from that last fix, format meters for display
 * and convert BD-09 points to approximate GPS coordinates.
 */
package cn.zalsazo.baoxianguanjia.tools.medical.agency;

import android.content.Context;
import android.text.TextUtils;

import cn.zalsazo.baoxianguanjia.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * 百度定位封装：requestLocation开始定位，结果通过OnGetLocationListener返回。
 * 最近一次定位结果保存在getLastBdLocation()中，坐标为BD-09。
 */
public class LocationHelper {

    // onLocationFailed的错误码：POIBaseActivity把1当作定位失败，FundLoanWebviewActivity只处理3
    /** 没有取得位置 */
    public static final int FAILED_NO_LOCATION = 1;
    /** 取得位置但没有城市信息 */
    public static final int FAILED_NO_CITY = 3;

    /**
     * Radius in meters, which is why getDistance returns meters.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Static, so every instance writes the same last fix and every static helper reads it.
     */
    private static BDLocation sLastLocation = new BDLocation();

    private LocationClient mClient;
    private OnGetLocationListener mListener;

    private BDLocationListener mLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // With no listener, before any request or after destory, the fix is dropped and not
            // saved as the last location either.
            if (mListener == null) {
                return;
            }
            int type = location.getLocType();
            if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation) {
                mListener.onLocationFailed(FAILED_NO_LOCATION);
                return;
            }
            // Stored before the city check, so a fix without a city still becomes the point
            // getDistance measures from.
            sLastLocation = location;
            if (TextUtils.isEmpty(location.getCity())) {
                mListener.onLocationFailed(FAILED_NO_CITY);
            } else {
                mListener.onGetLocation(location);
            }
        }
    };

    public LocationHelper(Context context) {
        mClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        mClient.setLocOption(option);
        mClient.registerLocationListener(mLocationListener);
    }

    public void requestLocation(OnGetLocationListener listener) {
        mListener = listener;
        // listener must not be null. onStartLocation runs synchronously before the client is
        // touched. Only the latest listener receives later results.
        listener.onStartLocation();
        if (mClient.isStarted()) {
            mClient.requestLocation();
        } else {
            mClient.start();
        }
    }

    public LocationClient getLocationClient() {
        return mClient;
    }

    public void stop() {
        mClient.stop();
    }

    /**
     * Unlike stop(), this also unregisters the internal listener and clears mListener, so results
     * no longer reach any listener.
     */
    public void destory() {
        mClient.stop();
        mClient.unRegisterLocationListener(mLocationListener);
        mListener = null;
    }

    /**
     * 最近一次定位结果，还没有定位时为空的BDLocation（城市为null）
     */
    public static BDLocation getLastBdLocation() {
        return sLastLocation;
    }

    /**
     * 最近一次定位位置到指定点的直线距离，单位米
     */
    public static String getDistance(String latitude, String longitude) {
        double lat1 = Math.toRadians(sLastLocation.getLatitude());
        double lat2 = Math.toRadians(Double.parseDouble(latitude));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(longitude) - sLastLocation.getLongitude());
        // Two points 0.01 degree of latitude apart on one meridian give dLat 0.000174533 rad and h
        // about 7.615e-9. Then 2 * 6378137 * asin(sqrt(h)) is about 1113.2, returned as "1113".
        // Both arguments must parse as doubles, or parseDouble throws.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double distance = 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
        return String.valueOf(Math.round(distance));
    }

    /**
     * 距离（米）的显示文字，如 350m、1.2km
     */
    public static String getCorrectDiscreption(String distance) {
        double meters = Utils.string2Double(distance);
        // Below 1000 the value is rounded to whole meters, so 350 gives "350m" and 999.6 gives
        // "1000m". From 1000 up, 1234 gives "1.2km". Locale.US keeps the decimal point whatever
        // the device locale.
        if (meters < 1000) {
            return Math.round(meters) + "m";
        }
        return String.format(Locale.US, "%.1fkm", meters / 1000);
    }

    /**
     * 百度坐标(BD-09)转GPS坐标(WGS-84)，先转为GCJ-02再去掉其偏移（近似）
     */
    public static LatLng convert2GpsLocation(LatLng bd09) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = bd09.longitude - 0.0065;
        double y = bd09.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double gcjLng = z * Math.cos(theta);
        double gcjLat = z * Math.sin(theta);

        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        // The offset is evaluated at the GCJ-02 point instead of the unknown GPS point and
        // subtracted once, so the result is only approximate.
        double dLat = transformLat(gcjLng - 105.0, gcjLat - 35.0);
        double dLng = transformLng(gcjLng - 105.0, gcjLat - 35.0);
        double radLat = gcjLat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(gcjLat - dLat, gcjLng - dLng);
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * For each fix that arrives while a listener is set, exactly one of onLocationFailed and
     * onGetLocation is called.
     */
    public interface OnGetLocationListener {
        void onStartLocation();

        void onLocationFailed(int code);

        void onGetLocation(BDLocation location);
    }
}
