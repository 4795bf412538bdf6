/*
 * The first page of the step-through, built by RouteFragment from JSON leg 0. Names are translated
 * through MapLoader when its current-language check passes. toJson gives the map state that is
 * published when this page is selected.
 */
package app.route;

import org.json.JSONException;
import org.json.JSONObject;

import app.map2.MapLoader;

public final class StartLeg extends RouteLeg {
    public JSONObject serviceJson;
    public String endName;
    public String startName;
    public String startLatitude;
    public String startLongitude;
    public String clusterCode;
    public boolean walking;
    public String mode;

    public final String getEndName() {
        if (MapLoader.getInstance().isCurrentLanguage()) {
            return MapLoader.getInstance().translate(this.endName);
        }
        return this.endName;
    }

    public final String getStartName() {
        if (MapLoader.getInstance().isCurrentLanguage()) {
            return MapLoader.getInstance().translate(this.startName);
        }
        return this.startName;
    }

    @Override // app.route.RouteLeg
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("from_id", this.fromId);
            json.put("to_id", this.toId);
            json.put("is_start_leg", true);
            json.put("is_walking", this.walking);
            // The schematic map never shows the start leg. A walking leg passes only its cluster,
            // and any other leg passes schematic leg 0.
            if (this.walking) {
                json.put("svg_map_show_leg", false);
                json.put("svg_map_cluster", this.clusterCode);
            } else {
                json.put("svg_map_show_leg", false);
                json.put("svg_map_leg", 0);
            }
            json.put("geo_map_show_leg", true);
            json.put("geo_map_leg", this.mapLegIndex);
            // The geographic map gets the start point's coordinates, kept as the strings read from
            // the leg's start object.
            json.put("geo_map_latitude", this.startLatitude);
            json.put("geo_map_longitude", this.startLongitude);
            json.put("stationAtStart", this.fromId);
            json.put("stationAtEnd", this.toId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
