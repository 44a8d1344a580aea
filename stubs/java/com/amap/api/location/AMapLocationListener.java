// Stand-in for com.amap.api.location.AMapLocationListener (AMap/Gaode location SDK; needs the AMap service).
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
