package app.routebuilder

import app.config.MapBundleHelper
import app.jobs.RouteLeg
import app.search.Endpoint
import app.search.Route
import org.json.JSONArray
import org.json.JSONObject

/** Turns the router's leg chain into a journey ("leg_list"), like the journey planner's answers. */
object RouteBuilder {
    /**
     * originLeg is NetworkRouter.getRoute's result: its previousLeg chain runs to the destination.
     * Each run of one service and direction becomes one leg; an end with a place gets a walk.
     */
    @JvmStatic
    fun build(from: Endpoint, to: Endpoint, originLeg: RouteLeg?): Route? {
        if (originLeg == null) return null
        val travel = JSONArray()
        from.direction?.let { MapBundleHelper.appendWalkLeg(travel, it, originLeg, true) }
        var leg: RouteLeg = originLeg
        while (leg.previousLeg != null) {
            val runEnd = MapBundleHelper.getLastLegForService(leg)
            MapBundleHelper.appendLegStops(travel, leg, runEnd)
            leg = runEnd
        }
        to.direction?.let { MapBundleHelper.appendWalkLeg(travel, it, leg, false) }
        return Route(JSONObject().put("leg_list", travel))
    }
}
