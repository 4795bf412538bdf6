package app.jobs;

/**
 * A directed link between two stations on one service. The indexes point into the graph's
 * services and stations; direction indexes the graph's directions; passesThrough holds the
 * stations the link runs through without stopping.
 */
public final class Connection {
    public final StationGraph graph;
    public final int serviceIndex;
    public final int toIndex;
    public final int fromIndex;
    public final int duration;
    public final int direction;
    public final int[] passesThrough;

    public Connection(StationGraph graph, int serviceIndex, int toIndex, int fromIndex, int duration, int direction, int[] passesThrough) {
        this.graph = graph;
        this.serviceIndex = serviceIndex;
        this.toIndex = toIndex;
        this.fromIndex = fromIndex;
        this.duration = duration;
        this.direction = direction;
        this.passesThrough = passesThrough;
    }
}
