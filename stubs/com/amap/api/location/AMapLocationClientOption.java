/*
 * Stand-in for the location SDK's options. The stand-in always locates once, with the phone's
 * last known fix, whatever the mode, so only needAddress is kept.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    boolean needAddress = true;

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean once) {
    }

    public void setNeedAddress(boolean need) {
        needAddress = need;
    }
}
