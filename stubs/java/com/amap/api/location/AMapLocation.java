// Stand-in for the AMap location SDK (com.amap.api.location): one fix, or an error code (0 = ok).
package com.amap.api.location;

public class AMapLocation {

    private final int errorCode;
    private final String province;
    private final String city;
    private final String adCode;

    AMapLocation(int errorCode, String province, String city, String adCode) {
        this.errorCode = errorCode;
        this.province = province;
        this.city = city;
        this.adCode = adCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return adCode;
    }
}
