// Stand-in for the AMap location SDK (com.amap.api.location): the request options. The stand-in
// gives one fix whatever they say, so the setters keep nothing.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationPurpose {
        SignIn
    }

    public enum AMapLocationMode {
        Battery_Saving
    }

    public void setLocationPurpose(AMapLocationPurpose purpose) {
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean onceLocation) {
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setHttpTimeOut(long httpTimeOut) {
    }

    public void setLocationCacheEnable(boolean locationCacheEnable) {
    }
}
