/*
 * Runs a rate-us flow when invoked as a no-argument function, and mode chooses which flow. Every
 * branch first calls into PremiumHelper with listener. It then shows the review dialog, shows the
 * in-app review, or finishes through rateHelper. The saved "rate_intent" preference is read with
 * an empty default and steers several branches: an empty value leads to the dialog, and "positive"
 * leads to the in-app review. Mode 0 first asks remote config which policy applies. The callbacks
 * it creates carry their own mode numbers into ReviewUiCallback and ReviewCompletedCallback.
 */
package app.rateus

import androidx.appcompat.app.AppCompatActivity
import app.config.ConfigKeys
import app.core.HomeActivityHost
import app.logging.ErrorLogger
import app.review.RateUsMode
import app.review.ReviewUiState
import com.zipoapps.premiumhelper.PremiumHelper

import java.util.Locale

class RateUsAction(
    val listener: DepartureListAdapter,
    val rateHelper: HomeActivityHost,
    val activity: AppCompatActivity,
    val mode: Int
): () -> Unit {

    override fun invoke() {

        when (mode) {

            0 -> {
                PremiumHelper.getInstance().m.k(listener)
                val key = ConfigKeys.PH_RATE_US_MODE
                val remoteConfig = rateHelper.remoteConfig
                val name = key.name
                val defaultValue = key.defaultValue
                // The remote value is cast to String, so the key's default must be a String too.
                // Upper-casing with Locale.ROOT lets a value such as "validate_intent" match
                // VALIDATE_INTENT whatever the device locale is.
                val value = remoteConfig.readValue(remoteConfig, name, defaultValue) as String
                // Unknown remote values fall back to the key's default mode
                val rateUsMode = try {
                    RateUsMode.valueOf(value.uppercase(Locale.ROOT))
                } catch (e: IllegalArgumentException) {
                    ErrorLogger.instance.log(
                        "Invalid remote value for for '${name.javaClass.simpleName}': $value. Returning key's default value."
                    )
                    // The default must itself name a RateUsMode, because this second valueOf sits
                    // outside the try and would throw.
                    RateUsMode.valueOf((defaultValue as String).uppercase(Locale.ROOT))
                }
                val reviewUiState: ReviewUiState = when (rateUsMode) {
                    RateUsMode.NONE -> ReviewUiState.NONE
                    RateUsMode.ALL -> ReviewUiState.IN_APP_REVIEW
                    // Maps the stored answer as follows: "" becomes DIALOG, "positive" becomes
                    // IN_APP_REVIEW, and any other value, "negative" included, becomes NONE.
                    RateUsMode.VALIDATE_INTENT -> {
                        val preferences = rateHelper.preferences
                        val rateIntent = preferences.readValue(preferences, "rate_intent", "") as String
                        when {
                            rateIntent.isEmpty() -> ReviewUiState.DIALOG
                            rateIntent == "positive" -> ReviewUiState.IN_APP_REVIEW
                            rateIntent == "negative" -> ReviewUiState.NONE
                            else -> ReviewUiState.NONE
                        }
                    }
                }

                val reviewUiManager = rateHelper.reviewUiManager
                when (reviewUiState) {
                    // The ReviewUiCallback with mode 1 calls finishRating only when the dialog
                    // reports that no review UI was shown.
                    ReviewUiState.DIALOG -> reviewUiManager.displayReviewUiIfNeeded(
                        activity.supportFragmentManager,
                        -1,
                        "happy_moment",
                        ReviewUiCallback(rateHelper, activity, 1),
                        false
                    )

                    ReviewUiState.IN_APP_REVIEW -> reviewUiManager.showInAppReview(
                        activity,
                        ReviewCompletedCallback(rateHelper, activity, 2)
                    )

                    // With NONE nothing is displayed, so the flow is finished right away.
                    ReviewUiState.NONE -> rateHelper.finishRating(activity, null)
                }
            }

            // Mode 1 skips every check and shows the in-app review with no completion callback.
            1 -> {
                PremiumHelper.getInstance().m.k(listener)
                rateHelper.reviewUiManager.showInAppReview(activity, null)
            }

            // Unlike the else branch, this dialog gets an empty callback, and an intent other than
            // "" or "positive" does nothing at all, so this branch never calls finishRating.
            2 -> {
                PremiumHelper.getInstance().m.k(listener)
                val preferences = rateHelper.preferences
                val rateIntent = preferences.readValue(preferences, "rate_intent", "") as String
                val reviewUiManager = rateHelper.reviewUiManager
                when {
                    rateIntent.isEmpty() -> reviewUiManager.displayReviewUiIfNeeded(
                        activity.supportFragmentManager,
                        -1,
                        "happy_moment",
                        { },
                        false
                    )

                    rateIntent == "positive" -> reviewUiManager.showInAppReview(activity, null)
                }
            }

            // Mode 3 always shows the in-app review, with a completion callback of mode 0.
            3 -> {
                PremiumHelper.getInstance().m.k(listener)
                rateHelper.reviewUiManager.showInAppReview(
                    activity,
                    ReviewCompletedCallback(rateHelper, activity, 0)
                )
            }

            else -> {
                // Any mode other than 0 to 3 lands here. It applies the same intent check as mode
                // 2 but passes real callbacks, and it calls finishRating for any answer other than
                // "" or "positive".
                PremiumHelper.getInstance().m.k(listener)
                val preferences = rateHelper.preferences
                val rateIntent = preferences.readValue(preferences, "rate_intent", "") as String
                val reviewUiManager = rateHelper.reviewUiManager
                when {
                    rateIntent.isEmpty() -> reviewUiManager.displayReviewUiIfNeeded(
                        activity.supportFragmentManager,
                        -1,
                        "happy_moment",
                        ReviewUiCallback(rateHelper, activity, 0),
                        false
                    )

                    rateIntent == "positive" -> reviewUiManager.showInAppReview(
                        activity,
                        ReviewCompletedCallback(rateHelper, activity, 1)
                    )

                    else -> rateHelper.finishRating(activity, null)
                }
            }
        }
    }
}
