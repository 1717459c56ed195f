package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the AMap location SDK's result: a platform fix (position, accuracy, time) with the
 * platform geocoder's address, or an error code (0 = success) with its text.
 */
public class AMapLocation extends Location {

    private final int errorCode;
    private final String errorInfo;
    private final String address;

    AMapLocation(Location fix, String address) {
        super(fix);
        this.errorCode = 0;
        this.errorInfo = "success";
        this.address = address;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.address = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    /** 1 for a satellite fix, 2 for any other platform provider. */
    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 2;
    }
}
