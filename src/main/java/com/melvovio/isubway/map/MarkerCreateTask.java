/*
 * Defers adding one marker to a RouteMapFragment. When run, it passes the pair's MarkerOptions and
 * JSONObject to addMarker. Both branches of the kind switch make the same call, so every kind
 * behaves alike.
 */
package com.melvovio.isubway.map;

import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;

import android.util.Pair;

public final class MarkerCreateTask implements Runnable {
    public final int kind;
    public final Pair<MarkerOptions, JSONObject> markerPair;
    public final RouteMapFragment map;

    public MarkerCreateTask(RouteMapFragment routeMapFragment, Pair<MarkerOptions, JSONObject> pairResult, int i) {
        this.kind = i;
        this.map = routeMapFragment;
        this.markerPair = pairResult;
    }

    @Override
    public final void run() {
        Pair<MarkerOptions, JSONObject> pairResult = this.markerPair;
        RouteMapFragment routeMapFragment = this.map;
        int i = this.kind;
        // getClass() makes a null fragment fail here with NullPointerException.
        routeMapFragment.getClass();
        switch (i) {
            case 0:
                routeMapFragment.addMarker(pairResult.first, pairResult.second);
                return;
            default:
                routeMapFragment.addMarker(pairResult.first, pairResult.second);
                return;
        }
    }
}
