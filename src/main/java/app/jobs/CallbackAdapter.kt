/*
 * Implements three callback interfaces in one class: Play Services task completion, activity
 * results and window insets. The integer kind, fixed at construction, picks which branch each
 * callback runs. Each branch casts receiver to the type it needs, so a kind must be paired with a
 * matching receiver or the cast throws ClassCastException. Task branches forward a success flag or
 * a token string. Activity-result branches act on permission outcomes and move onboarding forward.
 * The insets branch copies system bar sizes into the onboarding view model.
 */
package app.jobs

import app.subscription.Logger
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.location.LocationProvider
import app.text.concatFiveParts
import app.ui.actions.IntroFragment
import app.ui.actions.NotificationPermissionFragment
import app.ui.actions.ReadyFragment
import com.melvovio.isubway.onboarding.OnboardingActivity
import com.melvovio.isubway.onboarding.OnboardingManager
import app.push.PushNotifier
import app.push.TokenCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Shared callback object; [kind] selects the behaviour and [receiver] is the object it works on.
 * The terms page's and the plan page's insets roles wait at the end of leftout/app/jobs/CallbackAdapter.kt.
 */
class CallbackAdapter(
    val receiver: Any?,
    val kind: Int,
) : OnCompleteListener<Any?>, ActivityResultCallback<Any?>, OnApplyWindowInsetsListener {

    /**
     * Kind 10 passes only the success flag to a lambda receiver. Kind 19 hands the token to a
     * TokenCallback that may be null. Every other kind hands the task result to a TokenCallback
     * that must be non-null.
     */
    override fun onComplete(task: Task<Any?>) {
        when (this.kind) {
            10 -> {
                (this.receiver as (Boolean) -> Unit).invoke(task.isSuccessful)
            }

            19 -> {
                // A failed fetch is only logged with its exception, and the receiver is not
                // called, so it hears nothing on failure.
                if (!task.isSuccessful) {
                    Log.w("T3.e", "Fetching FCM registration token failed", task.exception)
                } else {
                    // The result is read only after the success check, because Task.getResult
                    // throws on a failed task.
                    val token = task.result as String
                    Logger.info("T3.e", "getToken received")
                    // With a null receiver the token is logged as received but goes nowhere.
                    val tokenReceiver = receiver as TokenCallback?
                    if (tokenReceiver != null) {
                        tokenReceiver.onToken(token)
                    }
                }
            }

            else -> {
                if (task.isSuccessful) {
                    Log.d("Installations", "Installation ID: " + (task.result as String))
                    (receiver as TokenCallback).onToken(task.result as String)
                } else {
                    Log.e("Installations", "Unable to get Installation ID")
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(resultCode: Any?) {
        // Kinds 8 and 9 expect a map from permission name to grant flag, as a multiple-permissions
        // request returns. Every other kind expects an Int result code.
        when (kind) {
            8 -> {
                val result = resultCode as Map<String, Any?>
                val fragment: Fragment = this.receiver as IntroFragment
                // Comparing with true treats a missing key, null or a non-Boolean value as not
                // granted. For example, fine false and coarse true takes the coarse branch.
                val fineGranted = true == result.getOrDefault("android.permission.ACCESS_FINE_LOCATION", false)
                val coarseGranted = true == result.getOrDefault("android.permission.ACCESS_COARSE_LOCATION", false)
                if (fineGranted) {
                    Logger.log("d", "user granted the fine location permission")
                } else if (coarseGranted) {
                    Logger.log("d", "user granted the corase location permission")
                } else {
                    Logger.log("d", "user did not grant the location permission")
                }
                // This runs whatever the user chose. requireActivity throws if the fragment is
                // detached, while showNextStep gets fragment.activity, which may be null.
                LocationProvider.SHARED.resolve(fragment.requireActivity())
                OnboardingManager.getInstance()
                val activity: FragmentActivity? = fragment.activity
                OnboardingManager.showNextStep(activity)
            }

            9 -> {
                val result = resultCode as Map<String, Any?>
                val fragment: Fragment = this.receiver as NotificationPermissionFragment
                // Registration for push happens only when the permission is granted and the
                // fragment still has a context.
                if (true == result.getOrDefault("android.permission.POST_NOTIFICATIONS", false)) {
                    Logger.log("e", "user granted the notification permission")
                    if (fragment.context != null) {
                        PushNotifier.getInstance().register(fragment.context!!)
                    }
                } else {
                    Logger.log("e", "user did not grant the notification permission")
                }
                // The ready screen is shown whether or not the permission was granted.
                val manager = OnboardingManager.getInstance()
                manager.showFragment(ReadyFragment())
            }

            else -> {
                val code = resultCode as Int
                // Only this one fixed code runs the receiver lambda; any other result code is
                // ignored.
                if (code == 1347566) {
                    (this.receiver as () -> Unit).invoke()
                }
            }
        }
    }

    override fun onApplyWindowInsets(
        view: View,
        windowInsetsCompat: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Every kind returns the insets unchanged, so they are not consumed and still reach child
        // views.
        when (this.kind) {
            7 -> {
                val screenId = OnboardingActivity.SCREEN_ID
                val onboardingActivity = receiver as OnboardingActivity
                val top = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top
                val bottom = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                Logger.log(
                    "OnboardingActivity",
                    concatFiveParts("setOnApplyWindowInsetsListener [", top, "] [", bottom, "]")
                )
                // A pass where both insets are 0 leaves the stored values as they were.
                if (top != 0 || bottom != 0) {
                    Logger.log("OnboardingActivity", "setOnApplyWindowInsetsListener set")
                    // A value is written only when it differs, so observers are not notified again
                    // with the same number. For example, stored 63 and new top 63 means no write.
                    if (onboardingActivity.onboardingViewModel.topInset().value == null || onboardingActivity.onboardingViewModel.topInset().value as Int != top) {
                        onboardingActivity.onboardingViewModel.topInset().value = top
                    }
                    if (onboardingActivity.onboardingViewModel.bottomInset().value == null || onboardingActivity.onboardingViewModel.bottomInset().value as Int != bottom) {
                        onboardingActivity.onboardingViewModel.bottomInset().value = bottom
                    }
                }
                return windowInsetsCompat
            }

            // Kind 15 and the plan page's insets wait in leftout/app/jobs/CallbackAdapter.kt.
            else -> return windowInsetsCompat
        }
    }
}
