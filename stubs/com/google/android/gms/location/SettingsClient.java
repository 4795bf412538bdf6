// Stand-in for Google Play services location (SettingsClient): the settings check passes when
// the platform reports location switched on, and fails otherwise.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final LocationManager manager;

    SettingsClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationSettingsStates states = new LocationSettingsStates(
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        if (!states.isLocationUsable()) {
            return Tasks.forException(new Exception("location settings not satisfied"));
        }
        return Tasks.forResult(new LocationSettingsResponse(states));
    }
}
