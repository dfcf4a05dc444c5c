/*
 * Stand-in for the location SDK's listener; the vendor's SDK needs its servers, a key and a device.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
