/*
 * Holds one exit event: a millisecond timestamp and its reason, both fixed at construction in
 * public final fields.
 */
package app.model;

public final class ExitRecord {
    public final long timestampMillis;
    public final ExitReason reason;

    static {
        ExitReason defaultReason = ExitReason.REASON_UNKNOWN;
    }

    public ExitRecord(long timestampMillis, ExitReason reason) {
        this.timestampMillis = timestampMillis;
        this.reason = reason;
    }
}
