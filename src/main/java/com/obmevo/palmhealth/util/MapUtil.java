/*
 * A MapUtil holds at most one location client at a time; initLocation replaces it and starts it,
 * and stopLocation halts it.
 */
package com.obmevo.palmhealth.util;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Current location through the AMap location client: one high-accuracy fix, reported to the
 * listener on the main thread.
 */
public class MapUtil {

    private AMapLocationClient locationClient;

    public void initLocation(Context context, AMapLocationListener listener) {
        // Stops any earlier client first, so a second call does not leave two requests running.
        stopLocation();
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        // The application context keeps the client from holding on to an activity.
        locationClient = new AMapLocationClient(context.getApplicationContext());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(listener);
        locationClient.startLocation();
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }
}
