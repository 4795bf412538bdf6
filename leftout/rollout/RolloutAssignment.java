/*
 * Immutable value holding one rollout assignment: a rollout id, a variant id, a parameter key and
 * value, and a template version. Equality and hashing are by value over all five fields, so equal
 * assignments collapse into one entry of the HashSet held by RolloutsState.
 */
package rollout;

public final class RolloutAssignment extends RolloutAssignmentBase {

    public final String rolloutId;

    public final String variantId;

    public final String parameterKey;

    public final String parameterValue;

    public final long templateVersion;


    /**
     * Stores each argument as given with no null checks, yet equals and hashCode call methods on
     * all four strings, so none of them may be null.
     */
    public RolloutAssignment(
            String rolloutId,
            String variantId,
            String parameterKey,
            String parameterValue,
            long templateVersion) {
        this.rolloutId = rolloutId;
        this.variantId = variantId;
        this.parameterKey = parameterKey;
        this.parameterValue = parameterValue;
        this.templateVersion = templateVersion;
    }


    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RolloutAssignmentBase) {
            RolloutAssignment that = (RolloutAssignment) o;
            return (this.rolloutId.equals(that.rolloutId))
                    && (this.variantId.equals(that.variantId))
                    && (this.parameterKey.equals(that.parameterKey))
                    && (this.parameterValue.equals(that.parameterValue))
                    && (this.templateVersion == that.templateVersion);
        }
        return false;
    }

    /**
     * Multiplies by 1000003 before XORing in each field, so the result depends on field order. The
     * long is folded to an int by XORing its high half into its low half: templateVersion 5 adds
     * 5, while 4294967297 (high half 1, low half 1) adds 0.
     */
    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.rolloutId.hashCode();
        h$ *= 1000003;
        h$ ^= this.variantId.hashCode();
        h$ *= 1000003;
        h$ ^= this.parameterKey.hashCode();
        h$ *= 1000003;
        h$ ^= this.parameterValue.hashCode();
        h$ *= 1000003;
        h$ ^= (int) ((this.templateVersion >>> 32) ^ this.templateVersion);
        return h$;
    }

    @Override
    public final String toString() {
        return "RolloutAssignment{"
                + "rolloutId=" + rolloutId
                + ", variantId=" + variantId
                + ", parameterKey=" + parameterKey
                + ", parameterValue=" + parameterValue
                + ", templateVersion=" + templateVersion
                + "}";
    }

}
