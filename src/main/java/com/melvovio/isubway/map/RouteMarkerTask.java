/*
 * Defers adding one labelled point to a RouteMapFragment, choosing the method and point type by
 * kind. Kinds 0 and 2 add a START stop marker and kind 1 a START route marker. Kinds 3 and 5 add
 * an END stop marker and kind 4 an END route marker. Any other kind adds a CHANGE_WALK_TO stop
 * marker.
 */
package com.melvovio.isubway.map;

import com.google.android.gms.maps.model.LatLng;

public final class RouteMarkerTask implements Runnable {
    public final int kind;
    public final RouteMapFragment map;
    public final LatLng position;
    public final String text;

    public RouteMarkerTask(RouteMapFragment routeMapFragment, LatLng latLng, String str, int i) {
        this.kind = i;
        this.map = routeMapFragment;
        this.position = latLng;
        this.text = str;
    }

    @Override
    public final void run() {
        RouteMapFragment routeMapFragment = this.map;
        LatLng latLng = this.position;
        String str = this.text;
        int i = this.kind;
        // getClass() makes a null fragment fail here with NullPointerException.
        routeMapFragment.getClass();
        switch (i) {
            case 0:
                routeMapFragment.addStopMarker(latLng, RouteMapFragment.RoutePointType.START, str);
                return;
            case 1:
                routeMapFragment.addRouteMarker(latLng, RouteMapFragment.RoutePointType.START, str);
                return;
            case 2:
                routeMapFragment.addStopMarker(latLng, RouteMapFragment.RoutePointType.START, str);
                return;
            case 3:
                routeMapFragment.addStopMarker(latLng, RouteMapFragment.RoutePointType.END, str);
                return;
            case 4:
                routeMapFragment.addRouteMarker(latLng, RouteMapFragment.RoutePointType.END, str);
                return;
            case 5:
                routeMapFragment.addStopMarker(latLng, RouteMapFragment.RoutePointType.END, str);
                return;
            // Any kind outside 0 to 5, for example 6 or -1, adds a walking-change stop marker.
            default:
                routeMapFragment.addStopMarker(latLng, RouteMapFragment.RoutePointType.CHANGE_WALK_TO, str);
                return;
        }
    }
}
