package app.jobs;

import app.search.IconSet;

import java.util.HashMap;
import java.util.List;

/**
 * The metro network parsed from the map bundle by MetroNetwork.parseNetwork: services (lines),
 * stations (clusters) and the directed connections between them. directions holds the link code
 * suffixes; a Connection's direction is an index into it.
 */
public final class StationGraph {
    public final IconSet iconSet;
    public final ServiceInfo[] services;
    public final Station[] stations;
    public final Connection[] connections;
    public final String[] directions;
    public final String json;
    public List serviceLinks;
    private HashMap<String, Station> stationsByCode;
    public final HashMap<String, String> stationNames = new HashMap<>();

    public StationGraph(IconSet iconSet, int serviceCount, int stationCount, int connectionCount, String[] directions, String json) {
        this.iconSet = iconSet;
        this.services = new ServiceInfo[serviceCount];
        this.stations = new Station[stationCount];
        this.connections = new Connection[connectionCount];
        this.directions = directions;
        this.json = json;
    }

    /** The station whose id (code) is given, or null. */
    public Station findStation(String code) {
        if (stationsByCode == null) {
            HashMap<String, Station> map = new HashMap<>();
            for (Station station : stations) {
                if (station != null) {
                    map.put(station.code, station);
                }
            }
            stationsByCode = map;
        }
        return code == null ? null : stationsByCode.get(code);
    }

    /**
     * The station nearest to the given position, or null when there is none. activeOnly skips the
     * stations out of service. Distances are compared on the flat projection, which is enough
     * inside one city.
     */
    public Station nearestStation(double latitude, double longitude, boolean activeOnly) {
        Station nearest = null;
        double best = Double.MAX_VALUE;
        double scale = Math.cos(Math.toRadians(latitude));
        for (Station station : stations) {
            if (station == null || (activeOnly && station.inactive)) {
                continue;
            }
            double dLat = station.latitude - latitude;
            double dLng = (station.longitude - longitude) * scale;
            double distance = dLat * dLat + dLng * dLng;
            if (distance < best) {
                best = distance;
                nearest = station;
            }
        }
        return nearest;
    }

    /** Keeps the name shown for a station code, as the itinerary last showed it. */
    public void cacheStationName(String code, String name) {
        stationNames.put(code, name);
    }

    /** The service whose name (the code before its last ':') is given, or null. */
    public ServiceInfo findService(String name) {
        for (ServiceInfo service : services) {
            if (service != null && service.name.equals(name)) {
                return service;
            }
        }
        return null;
    }
}
