package app.jobs;

/** Rejects a parsed network that cannot be used, so that its map bundle is reverted. */
public final class ResponseValidator {
    public static void validate(StationGraph graph) throws Exception {
        if (graph.stations.length == 0 || graph.services.length == 0 || graph.connections.length == 0) {
            throw new Exception("network has no stations, services or links");
        }
    }
}
