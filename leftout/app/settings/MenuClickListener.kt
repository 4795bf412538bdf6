package app.settings

import android.view.View
import premium.PremiumAccess
import utils.Utils

/**
* Click listener for the settings menu items of [SettingsFragment]; [action] selects what a click does.
* Only the branches that app/settings/ClickListener.kt does not run are kept here.
*/
class MenuClickListener(private val fragment: SettingsFragment, private val action: Int): View.OnClickListener {

    override fun onClick(v: View) { fragment.apply { when (action) {
        9 -> com.zipoapps.premiumhelper.a_2.k(PremiumAccess.instance(), activity!!.supportFragmentManager, 14)
        10 -> PremiumAccess.instance().F.s(activity!!)
        11 -> { val context = requireContext()
            PremiumAccess.instance()
            Utils.rateApp(context) } } } }
}
