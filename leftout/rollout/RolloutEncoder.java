/*
 * Writes a RolloutAssignment's five fields under named keys into the context passed to encode. The
 * single INSTANCE is the one that RolloutAssignmentBase's static block registers for both rollout
 * types.
 */
package rollout;

import java.io.IOException;

public final class RolloutEncoder implements R1.d {
    public static final RolloutEncoder INSTANCE = new RolloutEncoder();

    public static final R1.c ROLLOUT_ID_KEY =
            R1.c.a("rolloutId");
    public static final R1.c VARIANT_ID_KEY =
            R1.c.a("variantId");
    public static final R1.c PARAMETER_KEY =
            R1.c.a("parameterKey");
    public static final R1.c PARAMETER_VALUE_KEY =
            R1.c.a("parameterValue");
    public static final R1.c TEMPLATE_VERSION_KEY =
            R1.c.a("templateVersion");

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // Both casts throw ClassCastException unless value is a RolloutAssignment and context is
        // an R1.e. Fields are written in declaration order, and the long templateVersion goes
        // through e instead of a.
        RolloutAssignment rolloutAssignment = (RolloutAssignment) value;
        R1.e encoderContext = (R1.e) context;
        encoderContext.a(ROLLOUT_ID_KEY, rolloutAssignment.rolloutId);
        encoderContext.a(VARIANT_ID_KEY, rolloutAssignment.variantId);
        encoderContext.a(PARAMETER_KEY, rolloutAssignment.parameterKey);
        encoderContext.a(PARAMETER_VALUE_KEY, rolloutAssignment.parameterValue);
        encoderContext.e(TEMPLATE_VERSION_KEY, rolloutAssignment.templateVersion);
    }
}
