package rollout;

/**
 * The static block runs once, on the first use of this class.
 */
public abstract class RolloutAssignmentBase {
    public static final int version;

    static {
        version = 0;
        // Registers the encoder for both the base type and its implementation.
        T1.d builder = new T1.d();
        builder.a(RolloutAssignmentBase.class, RolloutEncoder.INSTANCE);
        builder.a(RolloutAssignment.class, RolloutEncoder.INSTANCE);
    }
}
