/*
 * Finds the cheapest route between two named stations of a StationGraph with a Dijkstra-style
 * search that starts at the destination and expands along incoming connections until the origin is
 * taken from the queue. The frontier is held three ways, kept in step by addLeg and removeLeg:
 * keys, a sorted set of RouteKey ordered by cost; legs, mapping a platform string to its queued
 * leg; and platforms, the set of those strings. visited records settled platforms. These four
 * fields are rebuilt on every uncached getRoute call, and each result, including null, goes into
 * the static cache.
 */
package app.jobs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

import app.subscription.Logger;

public final class NetworkRouter {
    /**
     * Static and shared by every router, keyed only by the two names. It also stores null results.
     * It holds the routes of cacheGraph only, and is emptied when another network is routed.
     */
    public static final HashMap routeCache = new HashMap();
    /**
     * Holds the graph whose routes the cache holds. It is compared by reference, so a different
     * graph object clears the cache even if its content matches.
     */
    public static StationGraph cacheGraph;
    public final StationGraph graph;
    public TreeSet keys = null;
    public HashSet platforms = null;
    public TreeMap legs = null;
    public HashSet visited = null;

    public NetworkRouter(StationGraph graph) {
        this.graph = graph;
    }

    /**
     * A key that compares equal to one already in the sorted set is not added again, but the leg
     * still overwrites any entry in legs under the same platform string.
     */
    public final void addLeg(RouteLeg leg) {
        RouteKey key = leg.key;
        if (this.keys.contains(key)) {
            Logger.debug("l", "already key " + key + " present");
        } else {
            this.keys.add(key);
        }

        RoutePlatform platform = leg.platform;
        String platformName = platform.toString();
        if (this.platforms.contains(platformName)) {
            Logger.warn("l", "already platform " + platformName + " present");
        } else {
            this.platforms.add(platformName);
        }

        this.legs.put(platform.toString(), leg);
    }

    /**
     * Missing entries are only logged, not thrown, so removing the same leg twice does not fail.
     */
    public final void removeLeg(RouteLeg leg) {
        RouteKey key = leg.key;
        if (!this.keys.contains(key)) {
            Logger.debug("l", "cannot find " + key + " to remove");
        } else {
            this.keys.remove(key);
        }

        RoutePlatform platform = leg.platform;
        String platformName = platform.toString();
        if (!this.platforms.contains(platformName)) {
            Logger.warn("l", "cannot find " + platformName + " to remove");
        } else {
            this.platforms.remove(platformName);
        }

        this.legs.remove(platform.toString());
    }

    public final RouteLeg getRoute(String from, String to) throws Exception {
        Logger.debug("l", "from: " + from + ", to: " + to);
        // For from "A" and to "B" the key is "F:AT:B".
        String cacheKey = "F:" + from + "T:" + to;
        Logger.debug("l", "getRoute cache key = " + cacheKey);
        HashMap cache = routeCache;
        // Clearing happens before the lookup, so a hit can never return a route of another graph.
        if (cacheGraph != this.graph) {
            cache.clear();
            cacheGraph = this.graph;
        }
        if (cache.containsKey(cacheKey)) {
            Logger.debug("l", "getRoute hit cache, returning cached result");
            return (RouteLeg) cache.get(cacheKey);
        } else {
            StationGraph graph = this.graph;
            Station origin = graph.findStation(from);
            Station destination = graph.findStation(to);
            this.keys = new TreeSet();
            this.platforms = new HashSet();
            this.legs = new TreeMap();
            this.visited = new HashSet();
            Logger.debug("l", "getRoute");
            // These checks throw before anything is cached, so an inactive end is rechecked on
            // every call.
            if (origin.inactive) {
                throw new Exception("origin cluster is marked as in-active");
            } else if (destination.inactive) {
                throw new Exception("destination cluster is marked as in-active");
            } else {
                // the search runs backwards, from the destination towards the origin
                RoutePlatform start = new RoutePlatform(destination, (ServiceInfo) null, -1);
                // The start leg sits at the destination with no service, direction -1, cost 0, no
                // connection and no previous leg, so its first hop pays no change penalty.
                this.addLeg(new RouteLeg(start, 0, (Connection) null, (RouteLeg) null, (ArrayList) null));
                Connection[] connections = graph.connections;
                ServiceInfo[] services = graph.services;
                // Caps the number of legs taken from the queue. With 100 connections, 5 services
                // and 2 directions at most 1000 are taken, and reaching the cap leaves result
                // null.
                int maxLoops = connections.length * services.length * graph.directions.length;
                Logger.debug("l", "maxLoops = " + maxLoops);

                RouteLeg result = null;
                for (int index = 0; index < maxLoops; ++index) {
                    RouteLeg currentLeg;
                    if (this.keys.size() == 0) {
                        currentLeg = null;
                    } else {
                        // The first key in the TreeSet is the cheapest queued leg, with ties
                        // broken by RoutePlatform order.
                        currentLeg = ((RouteKey) this.keys.iterator().next()).leg;
                    }

                    if (currentLeg == null) {
                        Logger.warn("l", "currentLeg is null, break");
                        break;
                    }

                    // The leg leaves the frontier and its platform is settled before any
                    // expansion.
                    this.removeLeg(currentLeg);
                    RoutePlatform platform = currentLeg.platform;
                    this.visited.add(platform);
                    Station cluster = platform.station;
                    // Because the search runs backwards, following previousLeg from this leg walks
                    // from the origin to the destination.
                    if (cluster == origin) {
                        Logger.debug("l", "end index = " + index);
                        Logger.debug("l", "end cluster [" + cluster + "]");
                        Logger.debug("l", "get route end");
                        result = currentLeg;
                        break;
                    }

                    // inLinks index connections that arrive at this cluster. Each connection's
                    // fromIndex is the neighbour to expand, and a negative duration skips the
                    // connection.
                    int[] connectionIndexes = cluster.inLinks;
                    if (connectionIndexes != null) {
                        for (int connectionIndex : connectionIndexes) {
                            Connection connection = connections[connectionIndex];
                            if (connection.duration >= 0) {
                                Station[] clusters = graph.stations;
                                Station nextCluster = clusters[connection.fromIndex];
                                RoutePlatform anyPlatform = new RoutePlatform(nextCluster, (ServiceInfo) null, -1);
                                // A neighbour already settled with no service and direction -1,
                                // the form of the start platform, is not entered again.
                                if (!this.visited.contains(anyPlatform)) {
                                    ServiceInfo nextService = services[connection.serviceIndex];
                                    int nextDirection = connection.direction;
                                    RoutePlatform nextPlatform = new RoutePlatform(nextCluster, nextService, nextDirection);
                                    if (!this.visited.contains(nextPlatform)) {
                                        ServiceInfo currentService = platform.service;
                                        // The weight starts as the connection duration. For a
                                        // duration of 3, a penalized change makes it 9.
                                        int weight = connection.duration;
                                        if (currentService != null) {
                                            // The change checks compare the connection's service
                                            // and direction with those the current platform was
                                            // reached on.
                                            boolean serviceChanged = nextService != currentService;
                                            boolean directionChanged = nextDirection != platform.direction;
                                            // no change of service or direction at an inactive cluster
                                            if (cluster.inactive && (serviceChanged || directionChanged)) {
                                                continue;
                                            }
                                            // penalty for a change that is not direct or not accessible
                                            if (serviceChanged ? !currentService.isDirect() : directionChanged && !cluster.accessible) {
                                                weight += 6;
                                            }
                                        }

                                        // The stations the connection passes through are resolved
                                        // to Station objects and kept on the leg.
                                        ArrayList<Station> passThru = new ArrayList<>();
                                        int[] stopIndexes = connection.passesThrough;
                                        for (int stopIndex : stopIndexes) {
                                            passThru.add(clusters[stopIndex]);
                                        }

                                        int cost = currentLeg.cost + weight;
                                        RouteLeg nextLeg = new RouteLeg(nextPlatform, cost, connection, currentLeg, passThru);
                                        RouteLeg existing = (RouteLeg) this.legs.get(nextPlatform.toString());
                                        // Only a strictly lower cost replaces a queued leg for the
                                        // same platform, so on a tie the earlier leg stays. The
                                        // old leg is removed first so that its key leaves the
                                        // sorted set.
                                        if (existing == null || existing.cost > cost) {
                                            if (existing != null) {
                                                this.removeLeg(existing);
                                            }

                                            this.addLeg(nextLeg);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (result == null) {
                    Logger.warn("l", "returning null from NetworkRouter getRoute");
                }

                // Null results are cached too, so an unreachable pair is not searched again for
                // this graph.
                routeCache.put(cacheKey, result);
                return result;
            }
        }
    }
}
