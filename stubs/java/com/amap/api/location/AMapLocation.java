/*
 * Stand-in for the AMap location SDK's AMapLocation (a device and a positioning server that can't
 * be had here). Holds the result of one location request: the city and its area code, or an
 * error code when there is no fix.
 */
package com.amap.api.location;

public class AMapLocation {

    /** No fix from the device, or no known city near it. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private final int errorCode;
    private final String city;
    private final String cityCode;

    AMapLocation(int errorCode, String city, String cityCode) {
        this.errorCode = errorCode;
        this.city = city;
        this.cityCode = cityCode;
    }

    /** 0 when the location succeeded. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
