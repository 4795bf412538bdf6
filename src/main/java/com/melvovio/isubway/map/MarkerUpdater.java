package com.melvovio.isubway.map;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;

/**
 * Main-thread marker updates: kind 1 stores the tag (with its new selectedstate), kind 7 redraws
 * a station marker's icon for the state in its tag.
 */
public final class MarkerUpdater implements Runnable {
    public final RouteMapFragment map;
    public final Marker marker;
    public final JSONObject tag;
    public final int kind;

    public MarkerUpdater(RouteMapFragment routeMapFragment, Marker marker, JSONObject tag, int i) {
        this.map = routeMapFragment;
        this.marker = marker;
        this.tag = tag;
        this.kind = i;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            marker.setTag(tag);
        } else if (map.getContext() != null && RouteMapFragment.MarkerType.STATION.markerIdentifier.equals(tag.optString("type"))) {
            marker.setIcon(map.markerFactory.createStationIcon(map.getContext(), tag.optBoolean("interchange", false),
                    RouteMapFragment.SelectionState.getState(tag.optInt("selectedstate")), tag.optString("highlight_colour", null), map));
        }
    }
}
