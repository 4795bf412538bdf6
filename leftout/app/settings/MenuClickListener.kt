package app.settings

import analytics.Analytics
import android.content.Context
import android.os.Bundle
import android.transition.AutoTransition
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.interstitial.InteractionType
import app.subscription.SubscriptionHelper
import app.subscription.SubscriptionManager
import com.melvovio.isubway.advertising.BlendedInterstitialManager
import core.AppHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import location.LocationRequester
import app.subscription.Logger2
import drawer.DrawerPosition
import premium.PremiumAccess
import tasks.ActivityLaunchTask
import utils.Utils

/**
* Click listener for the settings menu items of [SettingsFragment]; [action] selects what a click does.
*/
class MenuClickListener(private val fragment: SettingsFragment, private val action: Int): View.OnClickListener {

    /**
     * Several branches use activity!!, which throws if the fragment is not attached. Codes above
     * 12 fall through to else. 5 and 12 make the same call.
     */
    override fun onClick(v: View) { fragment.apply { when (action) {
        2 -> {
            Logger2.info("h", "migration button tapped"); BlendedInterstitialManager.showInterstitialIfAvailable(activity, InteractionType.BLOCKED_MODE, null)
            LocationRequester.instance().requestLocation(
                activity, viewModel.regionIdData.value, viewModel.lineIdData.value, "sidemenu")
        }
        5 -> PremiumAccess.instance().j(activity!!)
        9 -> com.zipoapps.premiumhelper.a_2.k(PremiumAccess.instance(), activity!!.supportFragmentManager, 14)
        10 -> PremiumAccess.instance().F.s(activity!!)
        11 -> { val context = requireContext()
            PremiumAccess.instance()
            Utils.rateApp(context) }
        12 -> PremiumAccess.instance().j(activity!!)
        else -> { val activity = requireActivity()
            if (activity is AppCompatActivity) {
                PremiumAccess.instance()
                // Runs on the IO dispatcher within the activity's lifecycle scope, so it is
                // cancelled when the activity is destroyed.
                activity.lifecycleScope.launch(Dispatchers.IO, block = ActivityLaunchTask(activity, null)) } } } } }
}
