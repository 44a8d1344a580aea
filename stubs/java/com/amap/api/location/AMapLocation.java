// Stand-in for com.amap.api.location.AMapLocation (AMap/Gaode location SDK; needs the AMap service):
// one location fix, or an error code with its text.
package com.amap.api.location;

public class AMapLocation {

    public static final int LOCATION_SUCCESS = 0;

    private final double latitude;
    private final double longitude;
    private final int errorCode;
    private final String errorInfo;

    public AMapLocation(double latitude, double longitude, int errorCode, String errorInfo) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
