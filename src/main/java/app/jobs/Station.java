package app.jobs;

/**
 * A station (cluster) of the network. inLinks and outLinks are indexes into the graph's
 * connections ending and starting here. accessible is the network's ignore_dirn_change: a change
 * of direction here costs no extra time.
 */
public final class Station {
    public final StationGraph graph;
    public final String name;
    public final String code;
    public final double latitude;
    public final double longitude;
    public final boolean accessible;
    public final boolean inactive;
    public String mapLabel;
    public int[] inLinks;
    public int[] outLinks;

    public Station(StationGraph graph, String name, String code, double latitude, double longitude, boolean accessible, boolean inactive) {
        this.graph = graph;
        this.name = name;
        this.code = code;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accessible = accessible;
        this.inactive = inactive;
    }

    /** The name shown on the map: its map label, else its name. */
    public String visibleName() {
        return mapLabel != null ? mapLabel : name;
    }

    /** Whether a connection of the graph leads from this station straight to the station code. */
    public boolean isInNetwork(String code, StationGraph graph) {
        if (outLinks != null) {
            for (int link : outLinks) {
                Station to = graph.stations[graph.connections[link].toIndex];
                if (to != null && to.code.equals(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
