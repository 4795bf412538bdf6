/*
 * Identifies a place in the search as a station plus the service and direction it is reached on.
 * Ordering by name serves the router's sorted keys, while equality by identity serves its visited
 * set.
 */
package app.jobs;

public final class RoutePlatform implements Comparable {
    public final Station station;
    public final ServiceInfo service;
    public final int direction;

    public RoutePlatform(Station station, ServiceInfo service, int direction) throws Exception {
        // A null station is rejected with a checked exception, which is why getRoute declares
        // throws Exception.
        if (station == null) {
            throw new Exception("Got a null station");
        }
        this.station = station;
        this.service = service;
        this.direction = direction;
    }

    public final int compareWith(RoutePlatform other) {
        Station ourCluster = this.station;
        // Orders by station name, then by service with a null service first, then by service name,
        // then by direction. For the same station and service, directions 1 and -1 give 2.
        if (ourCluster.name.equals(other.station.name)) {
            if (this.service == other.service) {
                return this.direction - other.direction;
            }
            ServiceInfo a = this.service;
            if (a == null) {
                return -1;
            }
            ServiceInfo b = other.service;
            if (b == null) {
                return 1;
            }
            return a.name.compareTo(b.name);
        }
        return ourCluster.name.compareTo(other.station.name);
    }

    @Override
    public final int compareTo(Object o) {
        return compareWith((RoutePlatform) o);
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof RoutePlatform))
            return false;
        RoutePlatform other = (RoutePlatform) o;
        return this.station == other.station && this.service == other.service
                && this.direction == other.direction;
    }

    @Override
    public final int hashCode() {
        // Uses identity hashes of station and service to match equals, which compares them by
        // reference.
        return (System.identityHashCode(this.station) * 31 + System.identityHashCode(this.service)) * 31 + this.direction;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("{Platform cluster:").append(this.station.name).append(" service:");
        ServiceInfo service = this.service;
        // A null service prints as "null" here but as an empty string in RouteKey.toString.
        builder.append(service == null ? "null" : service.name).append(" direction:");
        builder.append(this.direction).append("}");
        return builder.toString();
    }
}
