// Stand-in for Google Play services location (LocationSettingsRequest).
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    public static final class Builder {
        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
