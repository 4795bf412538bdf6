package app.runtime

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.departures.DeparturesTimerTask
import app.departures.StationFragment
import app.subscription.Logger2
import app.ui.actions.ReadyFragment
import com.melvovio.isubway.onboarding.OnboardingManager
import com.zipoapps.premiumhelper.PremiumHelper
import config.ConfigManager

/**
 * One Runnable type for many posted tasks: kind selects the branch, and target must be the type
 * that branch casts to or run throws ClassCastException.
 */
class DispatchRunnable(
    val target: Any,
    val kind: Int
) : Runnable {

    /**
     * A plain lambda is kind 0, which simply invokes it.
     */
    constructor(target: () -> Unit) : this(target, 0)

    override fun run() {
        when (kind) {
            0 -> (target as () -> Unit)()
            2 -> {
                val c: Fragment = target as ReadyFragment
                val yesPaywall = Bundle()
                yesPaywall.putBoolean("after_subscription_fail", false)
                OnboardingManager.getInstance().saveSeen(c.activity, false)
                val helper = PremiumHelper.getInstance()
                val activity: FragmentActivity = c.requireActivity()
                helper.setIntroComplete(true)
                activity.startActivity(Intent(activity, helper.configuration.mainActivityClass))
                // Finishing after starting the next screen removes this activity from the back
                // stack.
                activity.finish()
            }
            8 -> {
                val c = (target as DeparturesTimerTask).target as StationFragment
                if (c.context != null && !c.isDetached) {
                    // Whole minutes since the last update, rounded down: 150000 ms gives 2, and
                    // under 60000 ms gives 0, which shows the other text.
                    val minutes: Long = (System.currentTimeMillis() - (c.fragmentViewModel.getLastUpdateTime().value as Long)) / 60000L
                    Logger2.debug("j", "departures refresh timer = $minutes")
                    if (minutes > 0L) {
                        c.loadingText.text = c.getString(2131952404, minutes)
                    } else {
                        c.loadingText.text = c.getString(2131951790)
                    }
                } else {
                    // Once the fragment has no context or is detached, the timer's cancelled tasks
                    // are purged instead of updating the text.
                    try {
                        c.refreshTimer.purge()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            15 -> (target as RecyclerView.LayoutManager).requestLayout()
            18 -> {
                // A CopyOnWriteArrayList lets listeners change while it is iterated; null entries
                // are skipped.
                for (callback in (target as ConfigManager).listeners) {
                    callback?.onUpdated()
                }
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
