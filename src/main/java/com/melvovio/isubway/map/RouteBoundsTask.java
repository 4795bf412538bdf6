/*
 * Defers drawing one route leg. When run, it passes the JSON, leg index and bounds builder to
 * drawLeg, with the last argument false for kind 0 and true for any other kind. Failures are
 * printed to the stack trace rather than thrown to the caller.
 */
package com.melvovio.isubway.map;

import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONException;
import org.json.JSONObject;

public final class RouteBoundsTask implements Runnable {
    public final LatLngBounds.Builder boundsBuilder;
    public final int index;
    public final int kind;
    public final RouteMapFragment map;
    public final JSONObject json;

    public RouteBoundsTask(RouteMapFragment map, JSONObject json, int index, LatLngBounds.Builder boundsBuilder, int kind) {
        this.kind = kind;
        this.map = map;
        this.json = json;
        this.index = index;
        this.boundsBuilder = boundsBuilder;
    }

    @Override
    public final void run() {
        RouteMapFragment map = this.map;
        LatLngBounds.Builder builder = this.boundsBuilder;
        int index = this.index;
        JSONObject json = this.json;
        int kind = this.kind;
        // getClass() makes a null fragment fail here with NullPointerException.
        map.getClass();
        switch (kind) {
            case 0:
                try {
                    map.drawLeg(json, index, builder, false);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                break;
        }
        // Kind 0 catches only JSONException, so a runtime exception from its drawLeg leaves run();
        // every other kind catches any Exception.
        try {
            map.drawLeg(json, index, builder, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
