/*
 * Runnable that applies one deferred change to a Google Maps marker, chosen by the kind set at
 * construction: it either fades the marker to 30% opacity or removes it from the map.
 */
package com.melvovio.isubway.map;

import com.google.android.gms.maps.model.Marker;

public final class MarkerTask implements Runnable {
    // 0 fades the marker, anything else removes it
    public final int kind;
    public final Marker marker;

    public MarkerTask(Marker marker2, int i) {
        this.kind = i;
        this.marker = marker2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.marker.setAlpha(0.3f);
                return;
            default:
                this.marker.remove();
                return;
        }
    }
}
