package app.route;

import org.json.JSONException;
import org.json.JSONObject;

import app.map2.MapLoader;

/**
 * A page for any JSON leg after the first. svgLeg counts only non-walking legs.
 */
public final class IntermediateLeg extends RouteLeg {
    public String clusterCode;
    public String endName;
    public String startName;
    public String mode;
    public JSONObject serviceJson;
    public boolean walking;

    public int svgLeg;

    public final String getEndName() {
        // The name is translated only when MapLoader reports the current language. Otherwise the
        // stored name is returned.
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
            jSONObject.put("is_walking", this.walking);
            // A walk hides its schematic leg and points at its cluster instead. A ride shows leg
            // svgLeg.
            if (this.walking) {
                jSONObject.put("svg_map_show_leg", false);
                jSONObject.put("svg_map_cluster", this.clusterCode);
            } else {
                jSONObject.put("svg_map_show_leg", true);
            }
            jSONObject.put("geo_map_show_leg", true);
            jSONObject.put("svg_map_leg", this.svgLeg);
            jSONObject.put("geo_map_leg", this.mapLegIndex);
            jSONObject.put("stationAtStart", this.fromId);
            jSONObject.put("stationAtEnd", this.toId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }
}
