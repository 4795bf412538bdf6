package app.route;

import org.json.JSONException;
import org.json.JSONObject;

import app.map2.MapLoader;

/**
 * The page for the first JSON leg, centred on that leg's start point.
 */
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
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("from_id", this.fromId);
            jSONObject.put("to_id", this.toId);
            // is_start_leg is sent only by this page type.
            jSONObject.put("is_start_leg", true);
            jSONObject.put("is_walking", this.walking);
            // The schematic leg is hidden in both branches. A walk sends its cluster, while a ride
            // sends schematic leg 0.
            if (this.walking) {
                jSONObject.put("svg_map_show_leg", false);
                jSONObject.put("svg_map_cluster", this.clusterCode);
            } else {
                jSONObject.put("svg_map_show_leg", false);
                jSONObject.put("svg_map_leg", 0);
            }
            jSONObject.put("geo_map_show_leg", true);
            jSONObject.put("geo_map_leg", this.mapLegIndex);
            // The coordinates stay strings as read with optString, so they are empty when the JSON
            // lacks them.
            jSONObject.put("geo_map_latitude", this.startLatitude);
            jSONObject.put("geo_map_longitude", this.startLongitude);
            jSONObject.put("stationAtStart", this.fromId);
            jSONObject.put("stationAtEnd", this.toId);
        } catch (JSONException e) {
            // A failed put is only logged, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return jSONObject;
    }
}
