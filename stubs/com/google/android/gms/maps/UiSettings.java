// Stand-in for Google Play services maps (UiSettings): keeps the switches.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Public fields stand in for the SDK's isCompassEnabled-style getters.
     */
    public boolean compassEnabled = true;
    public boolean tiltGesturesEnabled = true;
    public boolean rotateGesturesEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
