// Stand-in for com.amap.api.location.AMapLocationClientOption (AMap/Gaode location SDK). The stand-in client
// always delivers one fixed fix, so these settings change nothing.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }
}
