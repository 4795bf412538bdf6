/*
 * Three request stages, none, requested and ready, declared in that order.
 */
package app.subscription;

public enum RequestState {
    STATE_NONE,
    STATE_REQUESTED,
    STATE_READY
}
