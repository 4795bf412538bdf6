/*
 * Listener for the review dialog. It calls finishRating on rateHelper for activity only when the
 * dialog reports ReviewUiState.NONE, meaning no review UI was shown. Both mode branches behave the
 * same way.
 */
package app.rateus

import androidx.appcompat.app.AppCompatActivity

import app.core.HomeActivityHost
import app.review.ReviewUiListener
import app.review.ReviewUiState

class ReviewUiCallback(
    val rateHelper: HomeActivityHost,
    val activity: AppCompatActivity,
    val mode: Int
) : ReviewUiListener {
    override fun onReviewUiShown(reviewUiShown: ReviewUiState) {
        when (mode) {
            0 -> {
                if (reviewUiShown == ReviewUiState.NONE) {
                    rateHelper.finishRating(activity, null)
                }
            }

            else -> {
                if (reviewUiShown == ReviewUiState.NONE)
                    rateHelper.finishRating(activity, null)
            }
        }
    }
}
