package app.settings

import analytics.Analytics
import android.content.Context
import android.os.Bundle
import android.transition.AutoTransition
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.GravityCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.interstitial.InteractionType
import app.subscription.SubscriptionHelper
import app.subscription.SubscriptionManager
import com.melvovio.isubway.advertising.BlendedInterstitialManager
import core.AppHolder
import dialog.DialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.DialogAction
import location.LocationRequester
import app.subscription.Logger
import drawer.DrawerPosition
import com.melvovio.isubway.mexico.R
import com.google.android.ump.UserMessagingPlatform
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.configuration.Configuration
import tasks.ActivityLaunchTask

/**
* Click listener for the settings menu items of [SettingsFragment]; [action] selects what a click does.
*/
class ClickListener(private val fragment: SettingsFragment, private val action: Int): View.OnClickListener {

    /**
     * Several branches use activity!!, which throws if the fragment is not attached. Codes above
     * 12 fall through to else. 5 and 12 make the same call. Close (10) and Back (9) close the drawer
     * as 0 does; the other menu version's premium-helper calls for them and its store page for 11
     * are in leftout/app/settings/MenuClickListener.kt.
     */
    override fun onClick(v: View) { fragment.apply { when (action) {
        0, 9, 10 -> { val t = AppHolder.Instance.navigator
            // Close drawer
            t.drawerLayout?.let { l -> if (l.isDrawerOpen(GravityCompat.END)) { t.setRightDrawerActive(false)
                l.closeDrawer(GravityCompat.END) } }
            // Hide keyboard
            (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0) }
        1 -> { val activity = activity!!
            val support = PremiumHelper.getInstance()
            val config = support.remoteConfig
            // This cast throws if the support email value is missing or not a String. The VIP
            // email may be null.
            val email = config.get(Configuration.PH_SUPPORT_EMAIL) as String
            support.contactSupport(activity, email, config.get(Configuration.PH_SUPPORT_VIP_EMAIL) as String?) }
        2 -> {
            Logger.info("h", "migration button tapped"); BlendedInterstitialManager.triggerInterstitial(activity!!, InteractionType.BLOCKED_MODE, BlendedInterstitialManager.getInstance())
            LocationRequester.getInstance().launch(
                activity, viewModel!!.fromStation.value, viewModel!!.toStation.value, "sidemenu")
        }
        3 -> {
            Logger.info("h", "migration button tapped"); BlendedInterstitialManager.triggerInterstitial(activity!!, InteractionType.BLOCKED_MODE, BlendedInterstitialManager.getInstance())
            SubscriptionHelper.getInstance()
            SubscriptionHelper.showSubscriptionUpsell(activity!!, "SideMenu")
        }
        4 -> { SubscriptionManager.getInstance()
            SubscriptionManager.openSubscriptionManagement(activity!!) }
        5 -> PremiumHelper.getInstance().showPrivacyPolicy(activity!!)
        // With any other activity type, the click does nothing.
        6 -> if (activity is AppCompatActivity) Analytics.showRateDialog((activity as AppCompatActivity))
        // url and name come from string resources and are passed to the fragment as arguments,
        // together with a fixed analytics id.
        7 -> { val url = getString(2131951659); val n = getString(2131951660); AppHolder.Instance.navigator
            .showFragment(AcknowledgementsFragment(). apply { sharedElementEnterTransition = AutoTransition()
            sharedElementReturnTransition = AutoTransition(); arguments = Bundle().apply {
            putString("url", url); putString("name", n)
            putString("analyticsid", "About_Acknowledgements") } },
            // The animations go by name: aapt keeps resource type 1 for attributes, so their ids can't be pinned.
            DrawerPosition.RIGHT, "abouturl", R.anim.drawer_page_enter, R.anim.drawer_page_exit,
            R.anim.drawer_page_pop_enter, R.anim.drawer_page_pop_exit, "aboutUrl") }
        8 -> { val builder = DialogBuilder(context, 0)
            builder.prepare()
            val text = EditText(context)
            builder.setView(text)
            // The positive listener receives the EditText so it can read the entered text.
            builder.setPositiveListener(SendFeedbackClickListener(text, 1))
            builder.setNegativeListener(DialogAction(1))
            builder.show() }
        // The privacy options button shows only where the consent provider requires it: it opens that
        // provider's privacy options form (the store page of the other menu version is action 6's).
        11 -> UserMessagingPlatform.showPrivacyOptionsForm(requireActivity()) { error ->
            if (error != null) Logger.warn("h", "privacy options: " + error.message) }
        12 -> PremiumHelper.getInstance().showPrivacyPolicy(activity!!)
        else -> { val activity = requireActivity()
            if (activity is AppCompatActivity) {
                PremiumHelper.getInstance()
                // Runs on the IO dispatcher within the activity's lifecycle scope, so it is
                // cancelled when the activity is destroyed.
                activity.lifecycleScope.launch(Dispatchers.IO, block = ActivityLaunchTask(activity, null)) } } } } }
}
