// Stand-in for the AMap location SDK (com.amap.api.location): receives the fix on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation amapLocation);
}
