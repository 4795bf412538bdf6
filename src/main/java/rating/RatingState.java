package rating;

/** Rating prompt state of this process. */
public final class RatingState {
    /** Set once this process has counted its app session. */
    public static boolean sessionCounted;

    private RatingState() {
    }
}
