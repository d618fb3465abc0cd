/*
 * A started service that asks the AMap location manager for location on each start and receives
 * results through the AMapLocation overload of onLocationChanged. It saves the result only when
 * the AMap error code is 0, and it stops itself after that callback either way. The
 * android.location overload and the provider and status callbacks are empty.
 */
package com.obvara.kechengbiao.yimilan.start.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.obvara.kechengbiao.yimilan.start.utils.PreferenceUtil;

/**
 * 定位服务：请求一次定位，定位成功时保存经纬度和地址（PreferenceUtil.setLocationInfo），
 * 供按经纬度查学校使用；定位失败时什么也不保存。有结果后服务结束。
 */
public class LocationService extends Service implements AMapLocationListener {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManagerProxy proxy = LocationManagerProxy.getInstance(this);
        // The request uses the "lbs" provider, with this service as the listener.
        proxy.requestLocationData("lbs", -1, 15, this);
        proxy.setGpsEnable(true);
        // If the process dies before a result arrives, the system does not restart the service.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Any error code other than 0 leaves the previously stored location unchanged.
        if (amapLocation != null
                && amapLocation.getAMapException().getErrorCode() == 0) {
            PreferenceUtil.setLocationInfo(amapLocation.getLatitude(),
                    amapLocation.getLongitude(), amapLocation.getAddress());
        }
        // This also runs after a failed fix, so a failure ends the service as well.
        stopSelf();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
