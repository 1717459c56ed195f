package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's client options. The stand-in asks every enabled platform
 * provider, so the mode and the "latest" wish change nothing; one-shot and address are honoured.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode { Battery_Saving }

    boolean onceLocation;
    boolean needAddress;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }
}
