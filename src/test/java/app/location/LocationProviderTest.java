/*
 * Simulates a GPS fix in the shadow LocationManager, then asks the shared LocationProvider for the
 * last location twice. Without a granted permission the callback must not deliver a fix. Once
 * ACCESS_FINE_LOCATION is granted, the second request must deliver the simulated fix.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationProviderTest {

    @Test
    public void lastLocationComesFromTheDeviceOnlyWithPermission() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.4326);
        fix.setLongitude(-99.1332);
        fix.setTime(1000);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        LocationProvider provider = LocationProvider.SHARED.resolve(activity);
        AtomicReference<Location> received = new AtomicReference<>();

        provider.requestLastLocation(activity, received::set);
        // Idling the main looper runs any callback posted there before the assertion reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        // A null result means the callback was either not called or called with null; either way
        // no fix leaked out without the permission.
        assertNull(received.get());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        provider.requestLastLocation(activity, received::set);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the longitude is compared, with a tolerance of 1e-6 for floating-point noise.
        assertEquals(-99.1332, received.get().getLongitude(), 1e-6);
    }
}
