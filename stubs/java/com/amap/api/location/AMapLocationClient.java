// Stand-in for the AMap location SDK (com.amap.api.location): startLocation delivers one fix on the main looper, made from
// the system properties amap.province, amap.city and amap.adcode, or error code 6 (no fix) when
// any of them is unset.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final int ERROR_NO_FIX = 6;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            String province = System.getProperty("amap.province");
            String city = System.getProperty("amap.city");
            String adCode = System.getProperty("amap.adcode");
            boolean fix = province != null && city != null && adCode != null;
            if (mListener != null) {
                mListener.onLocationChanged(fix ? new AMapLocation(0, province, city, adCode)
                        : new AMapLocation(ERROR_NO_FIX, null, null, null));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /**
     * The option is ignored here. The SDK itself applies it, for example locating once or
     * repeatedly.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        mHandler.removeCallbacks(mDeliver);
        mHandler.post(mDeliver);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mDeliver);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }
}
