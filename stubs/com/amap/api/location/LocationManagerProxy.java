/*
 * Plain stand-in for the AMap location service (com.amap.api.location.LocationManagerProxy), a
 * device, written from the app's callers. This device has no location: a request is answered
 * once, on the main thread, with an AMapLocation whose error code is not 0 (no fix).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
    private static final int ERROR_NO_FIX = 1;

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * Ignores minTime and minDistance, which pace AMap's repeated updates.
     */
    public void requestLocationData(final String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(new AMapLocation(provider,
                        new AMapLocException(ERROR_NO_FIX, "no location on this device")));
            }
        });
    }

    public void setGpsEnable(boolean enable) {
    }
}
