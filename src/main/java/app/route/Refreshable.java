package app.route;

/**
 * The route sheet waiting for an online result: kind 1 when the query carries the picked time,
 * 0 otherwise.
 */
public final class Refreshable {
    public final RouteResultsFragment fragment;
    public final int kind;

    public Refreshable(RouteResultsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }
}
