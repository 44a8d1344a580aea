// Stand-in for com.amap.api.location.AMapLocationClient (AMap/Gaode location SDK; needs the AMap service).
// startLocation() posts exactly one callback on the main thread with a fixed fix: the system property
// "amap.location" as "latitude,longitude" if set, else a point in Zhoushan (29.9853, 122.2072), near the
// sample organisations. The property value "error" delivers a failed fix instead.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(currentLocation());
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    private static AMapLocation currentLocation() {
        String setting = System.getProperty("amap.location", "29.9853,122.2072");
        if ("error".equals(setting)) {
            return new AMapLocation(0, 0, 12, "定位失败");
        }
        String[] parts = setting.split(",");
        return new AMapLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                AMapLocation.LOCATION_SUCCESS, "success");
    }
}
