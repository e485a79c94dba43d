// Stand-in for the Baidu location SDK (not served here). The place comes from the system property
// bx.location = "lat,lng,city,address" (default: People's Square, Shanghai) and goes to the
// registered listeners on the main thread after start() and after each requestLocation().
// Options: see LocationClientOption.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String DEFAULT_PLACE = "31.232780,121.475690,上海市,上海市黄浦区人民大道200号";

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            deliver();
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return started;
    }

    /** Returns 0 when a fix is on its way, 1 when the client is not started (as the SDK does). */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliver();
        return 0;
    }

    private void deliver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String[] p = System.getProperty("bx.location", DEFAULT_PLACE).split(",", 4);
                Address address = option.isNeedAddress
                        ? new Address(p[2].trim(), p[3].trim()) : new Address(null, null);
                BDLocation location = new BDLocation(Double.parseDouble(p[0].trim()),
                        Double.parseDouble(p[1].trim()), address,
                        option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
