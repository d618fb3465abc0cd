/*
 * Plain stand-in for the AMap location listener (com.amap.api.location.AMapLocationListener),
 * written from the app's callers: an Android LocationListener that also takes AMap locations.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
