/*
 * Plain stand-in for an AMap location (com.amap.api.location.AMapLocation), written from the
 * app's callers: a Location with an address, a province and the error that came with it.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final AMapLocException exception;

    AMapLocation(String provider, AMapLocException exception) {
        super(provider);
        this.exception = exception;
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getAddress() {
        // Always empty here; AMap gives the fix's address.
        return "";
    }

    public String getProvince() {
        return "";
    }
}
