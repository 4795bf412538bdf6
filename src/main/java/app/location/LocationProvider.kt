/*
 * Fetches the last known location from a fused location client, but only when fine or coarse
 * location permission is held. It also offers static checks for the device location switch and for
 * that permission. SHARED builds one provider lazily through ClientFactory, which assigns client.
 * A provider made any other way needs client set before requestLastLocation is called, or reading
 * the lateinit field throws.
 */
package app.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.FragmentActivity
import app.util.LazyValue
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.OnSuccessListener

class LocationProvider {

    lateinit var client: FusedLocationProviderClient

    fun requestLastLocation(activity: FragmentActivity, listener: OnSuccessListener<Location>) {
        val permissionGranted =
            (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
             || activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)

        // Without either permission this returns silently, and listener is never called.
        if (!permissionGranted) return

        // Passing the activity ties the listener to it, so the listener is removed when the
        // activity stops. The delivered Location can be null when no location is cached.
        client.lastLocation.addOnSuccessListener(activity, listener)
    }

    companion object {
        /**
         * Reflects the device-wide location switch only, whether or not permission has been
         * granted.
         */
        fun isLocationEnabled(context: Context): Boolean {
            val locationServiceEnabled =
                LocationManagerCompat.isLocationEnabled(
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                )
            return locationServiceEnabled
        }

        @JvmStatic
        fun hasLocationPermission(context: Context): Boolean {
            return ((context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            || (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
        }

        @JvmField
        val SHARED = LazyValue<LocationProvider>(
            ClientFactory.FACTORY
        )
    }
}
