/*
 * Drives getCurrentPosition of the location plug-in through the bridge and compares the JSON the
 * page receives. Each fix puts a GPS location into the shadowed LocationManager and sets the
 * single address that the shadowed Geocoder returns. Calling fix again replaces both, so one test
 * can check that a second call reports the new place. Without any simulated location the call is
 * expected to answer an error.
 */
package com.tortalio.cordova.plugin.amaplocation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.tortalio.linglingqihd.AppTest;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Applies DeviceGeocoder to every Geocoder created while these tests run.
 */
@Config(shadows = AmapLocationTest.DeviceGeocoder.class)
public class AmapLocationTest extends AppTest {
    /** The phone's geocoder: Robolectric's own answers per Geocoder instance, this one for all. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so every Geocoder instance shares it; each fix replaces it.
         */
        static Address address;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and the limit: whatever point is asked about, the one
            // address last set by fix comes back.
            return Collections.singletonList(address);
        }
    }

    private void fix(double latitude, double longitude, double altitude, String line, String cityCode, String adCode) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        DeviceGeocoder.address = new Address(Locale.CHINA);
        DeviceGeocoder.address.setAddressLine(0, line);
        Bundle extras = new Bundle();
        extras.putString("citycode", cityCode);
        extras.putString("adcode", adCode);
        DeviceGeocoder.address.setExtras(extras);
    }

    @Test
    public void currentPositionComesWithItsAddress() {
        launch(null);
        fix(39.9042, 116.4074, 43.5, "北京市东城区", "010", "110101");
        exec("AmapLocation", "getCurrentPosition", "[]");
        // Coordinates and altitude are expected as strings, e.g. 4.0 stays "4.0", under the key
        // coodrs as it stands.
        assertResult("OK", "{\"coodrs\":{\"latitude\":\"39.9042\",\"longitude\":\"116.4074\",\"altitude\":\"43.5\"},"
            + "\"address\":{\"citycode\":\"010\",\"adcode\":\"110101\",\"address\":\"北京市东城区\"}}");
        // The second call must report this new fix and address, not the first ones.
        fix(31.2304, 121.4737, 4.0, "上海市黄浦区", "021", "310101");
        exec("AmapLocation", "getCurrentPosition", "[]");
        assertResult("OK", "{\"coodrs\":{\"latitude\":\"31.2304\",\"longitude\":\"121.4737\",\"altitude\":\"4.0\"},"
            + "\"address\":{\"citycode\":\"021\",\"adcode\":\"310101\",\"address\":\"上海市黄浦区\"}}");
    }

    @Test
    public void noFixIsAnError() {
        launch(null);
        exec("AmapLocation", "getCurrentPosition", "[]");
        // No location was simulated in this test, so the expected answer is ERROR with errorCode
        // 1.
        assertResult("ERROR", "{\"errorCode\":1,\"errorInfo\":\"no location fix\"}");
    }
}
