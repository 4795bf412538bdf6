package util;

/**
 * An hour and minute picked in the time picker.
 */
public final class PairResult {
    public final Object hour;
    public final Object minute;

    public PairResult(Object hour, Object minute) {
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public String toString() {
        return hour + ":" + minute;
    }
}
