/*
 * Wraps a set of rollout assignments and compares and hashes only through that HashSet, so two
 * states are equal when they hold the same assignments in any order.
 */
package rollout;

import java.util.HashSet;

public final class RolloutsState extends RolloutsStateBase {
    public final HashSet rolloutAssignments;

    /**
     * Keeps the caller's set itself, not a copy, so later changes to that set change this state's
     * equals and hashCode results.
     */
    public RolloutsState(HashSet rolloutAssignments) {
        this.rolloutAssignments = rolloutAssignments;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RolloutsStateBase) {
            RolloutsState that = (RolloutsState) o;
            return this.rolloutAssignments.equals(that.rolloutAssignments);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.rolloutAssignments.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "RolloutsState{"
                + "rolloutAssignments=" + rolloutAssignments
                + "}";
    }

}
