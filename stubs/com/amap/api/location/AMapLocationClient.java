/*
 * Stand-in for the location SDK's client: startLocation takes the newest last known fix from
 * Android's LocationManager and, where the option asks for it, the address from Android's
 * Geocoder (first address line, with the extras "citycode" and "adcode"), and hands the outcome
 * to the listener.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    static final int ERROR_NO_FIX = 1;

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Unlike the SDK's client, which locates by its own means and answers the listener later, this
     * stub answers at once on the caller's thread with the newest last known fix of any provider.
     */
    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String provider : manager.getAllProviders()) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                fix = last;
            }
        }
        if (fix == null) {
            listener.onLocationChanged(new AMapLocation(ERROR_NO_FIX, "no location fix"));
            return;
        }
        AMapLocation location = new AMapLocation(fix);
        if (option.needAddress) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    location.address = address.getAddressLine(0);
                    if (address.getExtras() != null) {
                        location.cityCode = address.getExtras().getString("citycode", "");
                        location.adCode = address.getExtras().getString("adcode", "");
                    }
                }
            } catch (IOException e) {
                Log.e("AMapLocationClient", "geocoder err", e);
            }
        }
        listener.onLocationChanged(location);
    }
}
