package app.route;

import org.json.JSONException;
import org.json.JSONObject;

import app.map2.MapLoader;

/**
 * The extra closing page after the last leg, centred on that leg's end point.
 */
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
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("from_id", this.fromId);
            jSONObject.put("to_id", this.toId);
            jSONObject.put("is_walking", this.walking);
            // Unlike other pages, this one shows the schematic leg but hides the geographic leg.
            // The same cluster goes to both maps, and no svg_map_leg is sent.
            jSONObject.put("svg_map_show_leg", true);
            jSONObject.put("geo_map_show_leg", false);
            jSONObject.put("svg_map_cluster", this.clusterCode);
            jSONObject.put("geo_map_cluster", this.clusterCode);
            jSONObject.put("is_final_leg", true);
            // The coordinates stay strings as read with optString, so they are empty when the JSON
            // lacks them.
            jSONObject.put("geo_map_latitude", this.endLatitude);
            jSONObject.put("geo_map_longitude", this.endLongitude);
            jSONObject.put("geo_map_leg", this.mapLegIndex);
            jSONObject.put("stationAtStart", this.fromId);
            jSONObject.put("stationAtEnd", this.toId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }
}
