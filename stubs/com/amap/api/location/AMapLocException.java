/*
 * Plain stand-in for the error of an AMap location (what AMapLocation.getAMapException gives),
 * written from the app's callers: 0 means a good fix, anything else none.
 */
package com.amap.api.location;

public class AMapLocException extends Exception {
    private final int errorCode;

    AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
