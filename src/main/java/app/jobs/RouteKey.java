/*
 * Orders legs in the router's frontier by cost and then by platform, so the smallest key is the
 * cheapest leg to settle next.
 */
package app.jobs;

public final class RouteKey implements Comparable {
    public final RoutePlatform cluster;
    public final int cost;
    public final RouteLeg leg;

    public RouteKey(RoutePlatform cluster, int cost, RouteLeg leg) {
        this.cluster = cluster;
        this.cost = cost;
        this.leg = leg;
    }

    @Override
    public final int compareTo(Object o) {
        RouteKey other = (RouteKey) o;
        if (this.cost == other.cost) {
            // With equal costs the order falls back to RoutePlatform order, so two keys compare
            // equal only when cost and platform both match by that order.
            return this.cluster.compareWith(other.cluster);
        }
        // The costs are compared rather than subtracted, so large costs cannot overflow the
        // result.
        return this.cost < other.cost ? -1 : 1;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof RouteKey))
            return false;
        RouteKey other = (RouteKey) o;
        return this.cost == other.cost && this.cluster.equals(other.cluster);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("{Key cost:").append(this.cost).append(" cluster:");
        RoutePlatform platform = this.cluster;
        builder.append(platform.station.name).append(" service:");
        ServiceInfo service = platform.service;
        builder.append(service == null ? "" : service.name).append("}");
        return builder.toString();
    }
}
