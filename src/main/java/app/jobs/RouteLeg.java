/*
 * Each leg is one step of a route: the platform reached, the total cost so far, the connection
 * taken and the leg it extends, forming a chain back to the search start.
 */
package app.jobs;

import java.util.ArrayList;

public final class RouteLeg {
    public final RoutePlatform platform;
    public final int cost;
    public final Connection via;
    public final RouteLeg previousLeg;
    public final RouteKey key;
    public final ArrayList<Station> passThru;

    public RouteLeg(RoutePlatform platform, int cost, Connection via, RouteLeg previousLeg, ArrayList<Station> passThru) {
        this.platform = platform;
        this.cost = cost;
        this.via = via;
        this.previousLeg = previousLeg;
        // The key captures this leg, so the router can reach the leg from its sorted set of keys.
        this.key = new RouteKey(platform, cost, this);
        this.passThru = passThru;
    }

    @Override
    public final String toString() {
        return "{Leg platform:" + this.platform + " cost:" + this.cost + " passThru:" + this.passThru + "}";
    }
}
