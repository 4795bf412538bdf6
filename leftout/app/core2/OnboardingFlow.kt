package app.core2

import com.zipoapps.premiumhelper.util.l_2

// Cut from src/main/java/app/core2/OnboardingFlow.kt: Material's ShapeAppearanceModel.Builder roles merged into
// the onboarding view model (no-arg constructor, build, setAllCornerSizes, corner-treatment check). No app code
// calls them. They were members of class OnboardingFlow.
class OnboardingFlow {
    // Built with no arguments, the same slots hold the four corners,
    // the four corner sizes and the four edges of a shape.
    constructor() {
        scope = RoundCorner()
        params = RoundCorner()
        premiumHelper = RoundCorner()
        configHelper = RoundCorner()
        dispatcher = FixedCornerExtent(0.0f)
        _state = FixedCornerExtent(0.0f)
        state = FixedCornerExtent(0.0f)
        _events = FixedCornerExtent(0.0f)
        events = AppHelper(0)
        source = AppHelper(0)
        startMode = AppHelper(0)
        pendingPurchases = AppHelper(0)
    }

    /**
     * Only valid after the no-argument constructor or with matching slots. A flow instance throws
     * ClassCastException here.
     */
    fun build(): ShapeModel {
        val model = ShapeModel(0)
        model.topLeftCorner = scope as l_2
        model.topRightCorner = params as l_2
        model.bottomRightCorner = premiumHelper as l_2
        model.bottomLeftCorner = configHelper as l_2
        model.topLeftSize = dispatcher as CornerExtent
        model.topRightSize = _state as CornerExtent
        model.bottomRightSize = state as CornerExtent
        model.bottomLeftSize = _events as CornerExtent
        model.topEdge = events as AppHelper
        model.rightEdge = source as AppHelper
        model.bottomEdge = startMode as AppHelper
        model.leftEdge = pendingPurchases as AppHelper
        return model
    }

    /**
     * Replaces only the four corner sizes.
     */
    fun setAllCornerSizes(size: Float) {
        dispatcher = FixedCornerExtent(size)
        _state = FixedCornerExtent(size)
        state = FixedCornerExtent(size)
        _events = FixedCornerExtent(size)
    }

    companion object {

        // No corner type needs adjusting here
        @JvmStatic
        fun compatCornerTreatment(treatment: l_2) {
            // Every treatment returns unchanged, so this has no effect.
            if (treatment is RoundCorner) {
                return
            }
            if (treatment is CutCorner) {
                return
            }
        }
    }
}
