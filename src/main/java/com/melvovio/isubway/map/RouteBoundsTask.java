package com.melvovio.isubway.map;

import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws the leg at index into the shared bounds builder. Kind 0 passes false to drawLeg and every
 * other kind passes true.
 */
public final class RouteBoundsTask implements Runnable {
    public final LatLngBounds.Builder boundsBuilder;
    public final int index;
    public final int kind;
    public final RouteMapFragment map;
    public final JSONObject json;

    public RouteBoundsTask(RouteMapFragment routeMapFragment, JSONObject jSONObject, int i, LatLngBounds.Builder builder, int i2) {
        this.kind = i2;
        this.map = routeMapFragment;
        this.json = jSONObject;
        this.index = i;
        this.boundsBuilder = builder;
    }

    @Override
    public final void run() {
        RouteMapFragment routeMapFragment = this.map;
        LatLngBounds.Builder builder = this.boundsBuilder;
        int i = this.index;
        JSONObject jSONObject = this.json;
        int i2 = this.kind;
        routeMapFragment.getClass();
        switch (i2) {
            case 0:
                // Kind 0 catches only JSONException, so runtime errors from it still propagate.
                // Other kinds catch any Exception and just print it.
                try {
                    routeMapFragment.drawLeg(jSONObject, i, builder, false);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                break;
        }
        try {
            routeMapFragment.drawLeg(jSONObject, i, builder, true);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
