/*
 * A middle page of the step-through, made for each JSON leg after the first and filled by
 * RouteFragment. Names are translated on read through MapLoader when its current-language check
 * passes. toJson turns the leg into the map state that RouteFragment publishes when this page is
 * selected.
 */
package app.route;

import org.json.JSONException;
import org.json.JSONObject;

import app.map2.MapLoader;

public final class IntermediateLeg extends RouteLeg {
    public String clusterCode;
    public String endName;
    public String startName;
    public String mode;
    public JSONObject serviceJson;
    public boolean walking;

    /**
     * This is the schematic leg index: the JSON leg index minus the walking legs before it. With a
     * walking first leg, JSON leg 1 gets 0.
     */
    public int svgLeg;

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
            json.put("is_walking", this.walking);
            // A walking leg is hidden on the schematic map and passes only its cluster.
            // svg_map_leg is written in both cases.
            if (this.walking) {
                json.put("svg_map_show_leg", false);
                json.put("svg_map_cluster", this.clusterCode);
            } else {
                json.put("svg_map_show_leg", true);
            }
            json.put("geo_map_show_leg", true);
            json.put("svg_map_leg", this.svgLeg);
            json.put("geo_map_leg", this.mapLegIndex);
            json.put("stationAtStart", this.fromId);
            json.put("stationAtEnd", this.toId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
