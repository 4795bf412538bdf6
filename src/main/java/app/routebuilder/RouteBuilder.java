package app.routebuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.MapBundleHelper;
import app.jobs.RouteLeg;
import app.search.Endpoint;
import app.search.Route;

/**
 * Turns the router's leg chain (origin first, previousLeg toward the destination) into a journey:
 * one leg per run of the same service and direction, as MapBundleHelper writes them, a walk to or
 * from an end's place, and the router's cost at the origin as the total minutes (rides plus the
 * time of each change).
 */
public final class RouteBuilder {
    private RouteBuilder() {
    }

    public static Route build(Endpoint from, Endpoint to, RouteLeg leg) throws JSONException {
        if (leg == null) {
            return null;
        }
        JSONArray legs = new JSONArray();
        if (from.direction != null) {
            MapBundleHelper.appendWalkLeg(legs, from.direction, leg, true);
        }
        RouteLeg start = leg;
        while (start.previousLeg != null) {
            RouteLeg end = MapBundleHelper.getLastLegForService(start);
            MapBundleHelper.appendLegStops(legs, start, end);
            start = end;
        }
        if (to.direction != null) {
            MapBundleHelper.appendWalkLeg(legs, to.direction, start, false);
        }
        JSONObject journey = new JSONObject();
        journey.put("leg_list", legs);
        journey.put("duration_mins", leg.cost);
        journey.put("duration", leg.cost * 60000L);
        JSONObject json = new JSONObject();
        json.put("journey", journey);
        json.put("fromcluster", from.code);
        json.put("tocluster", to.code);
        return new Route(json);
    }
}
