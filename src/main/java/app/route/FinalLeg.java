/*
 * The last page of a route's step-through, built by RouteFragment after the final JSON leg. It
 * turns the route's end into map state. getEndName gives the display name, translated through
 * MapLoader when its current-language check passes.
 */
package app.route;

import org.json.JSONException;
import org.json.JSONObject;

import app.map2.MapLoader;

public final class FinalLeg extends RouteLeg {
    public String clusterCode;
    public String endName;
    public String endLatitude;
    public String endLongitude;
    public boolean walking;

    public final String getEndName() {
        if (MapLoader.getInstance().isCurrentLanguage()) {
            return MapLoader.getInstance().translate(this.endName);
        }
        return this.endName;
    }

    @Override // app.route.RouteLeg
    public final JSONObject toJson() {
        // Unlike the other legs, the schematic map shows this leg and the geographic map hides it,
        // and no svg_map_leg index is written. Both maps get the same cluster code, along with the
        // end point's coordinates.
        JSONObject json = new JSONObject();
        try {
            json.put("from_id", this.fromId);
            json.put("to_id", this.toId);
            json.put("is_walking", this.walking);
            json.put("svg_map_show_leg", true);
            json.put("geo_map_show_leg", false);
            json.put("svg_map_cluster", this.clusterCode);
            json.put("geo_map_cluster", this.clusterCode);
            json.put("is_final_leg", true);
            json.put("geo_map_latitude", this.endLatitude);
            json.put("geo_map_longitude", this.endLongitude);
            json.put("geo_map_leg", this.mapLegIndex);
            json.put("stationAtStart", this.fromId);
            json.put("stationAtEnd", this.toId);
        } catch (JSONException e) {
            // A failed put is printed, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }
}
