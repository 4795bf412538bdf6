/*
 * Runs one debug action per click, chosen by the actionId fixed at construction. The actions
 * switch translation stores around a map update, refresh debug tools, flip boolean options on the
 * host SearchState, turn interstitial prefs on or off, register config listeners, and fire fake
 * push notifications and popups. Branches that change host fields end with host.refreshState() so
 * the host redraws from the new values. The listener keeps no state beyond host and actionId, and
 * any actionId without its own branch falls to the else arm.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import app.callbacks.ClickHandler
import app.devtools.DebugActivity
import app.devtools.DebugTools
import app.diagnostics.AppLog
import app.interstitial.InterstitialPrefs
import app.subscription.Logger
import app.map2.MapLoader
import app.map2.TranslationHolder
import app.map2.TranslationStore
import app.prefs.SettingsStore
import app.premium.PremiumHelperAccess
import app.push.PushNotifier
import app.push.TestStatusTask
import app.pushsetup.PushRegistrar
import config.ConfigManager
import app.support.ObjectWrapper
import com.melvovio.isubway.R
import com.melvovio.isubway.onboarding.OnboardingManager
import com.zipoapps.premiumhelper.a_2
import java.util.concurrent.CopyOnWriteArrayList

/**
 * host supplies the context, the activity and the option fields the branches flip; actionId never
 * changes, so each instance runs the same single branch on every click.
 */
class DebugMenuListener(val host: SearchState, val actionId: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when(actionId) {
            0 -> {
                // The current store is saved, STG is set only while requestMapUpdate runs, and the
                // saved store is put back right after, so any work that call defers past its
                // return sees the restored store.
                val store = TranslationHolder.current
                TranslationHolder.setStore(TranslationStore.STG)
                MapLoader(host.getContext()).requestMapUpdate(host.getActivity())
                TranslationHolder.setStore(store)
                host.refreshState()
            }
            1 -> {
                DebugTools.getInstance().refresh(host.getContext(), true)
                host.refreshState()

            }
            2 -> host.startActivity(Intent(host.getActivity(), DebugActivity::class.java))
            3 -> {
                // The shared InterstitialPrefs.instance is created on first use and stored back,
                // so later readers get the same object; init runs before the prefs are touched
                // because the instance may have just been created.
                var prefs = InterstitialPrefs.instance
                if (prefs == null) {
                    prefs = InterstitialPrefs()
                    InterstitialPrefs.instance = prefs
                }
                prefs.init(host.getContext()!!)
                // Both the persisted isEnabled key and the in-memory field are set, so the change
                // is on disk and also visible at once without re-reading preferences.
                prefs.sharedPreferences.edit().putBoolean("isEnabled", false).apply()
                prefs.isEnabled = false

                Toast.makeText(
                    host.requireContext(),
                    "Interstitial Notifications disabled",
                    Toast.LENGTH_SHORT
                ).show()
                host.refreshState()
            }
            4 -> {
                var prefs = InterstitialPrefs.instance
                if (prefs == null) {
                    prefs = InterstitialPrefs()
                    InterstitialPrefs.instance = prefs
                }
                prefs.init(host.getContext()!!)
                prefs.sharedPreferences.edit().putBoolean("isEnabled", true).apply()
                prefs.isEnabled = true

                // The instance is looked up again and init runs a second time; the toast appears
                // only if isEnabled still reads true after that second init.
                var current = InterstitialPrefs.instance
                if (current == null) {
                    current = InterstitialPrefs()
                    InterstitialPrefs.instance = current
                }
                current.init(host.getContext()!!)
                if (current.isEnabled) {
                    Toast.makeText(
                        host.requireContext(),
                        "Interstitial Notifications enabled",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                host.refreshState()
            }
            5 -> {
                // Options like this are plain booleans on host, and refreshState is what makes the
                // flip visible.
                host.optionJ = !host.optionJ
                host.refreshState()
            }

            6 -> {
                (ConfigManager.getInstance().listeners as CopyOnWriteArrayList<Any>).add(host)
                ConfigManager.getInstance().fetch()
            }

            7 -> {
                host.optionG = !host.optionG
                host.refreshState()
            }

            8 -> {
                val configManager = ConfigManager.getInstance()
                // Unlike branch 6, only a ConfigUpdateListener wrapping host is registered and no
                // fetch is started, so it reacts only when some fetch later completes.
                val listener = ConfigUpdateListener(host)
                (configManager.listeners as CopyOnWriteArrayList<Any>).add(listener)
            }

            9 -> {
                host.optionN = !host.optionN
                host.refreshState()
            }

            10 -> {
                host.optionK = !host.optionK
                host.refreshState()
            }

            11 -> {
                val settingsStore = SettingsStore.getInstance()
                Logger.log("d", "resetAll")
                // clear() drops every key in the SettingsStore preferences, not just debug ones;
                // apply writes in the background while refreshState runs right away.
                settingsStore.preferences.edit().clear().apply()
                host.refreshState()
            }

            12 -> {
                host.optionH = !host.optionH
                host.refreshState()
            }
            // getValue()!! throws if debugFlag has never been given a value; setValue needs the
            // main thread, which a click callback runs on.
            27 -> host.viewModel!!.debugFlag().setValue(!host.viewModel!!.debugFlag().getValue()!!)
            28 -> {
                val prevStore = TranslationHolder.current
                // The translation store is set to PRD and then PushRegistrar refreshes its token
                // with the activity.
                TranslationHolder.setStore(TranslationStore.PRD)
                PushRegistrar.getInstance().refreshToken(host.getActivity())
                host.refreshState()
            }
            13 -> {
                host.optionL = !host.optionL
                host.refreshState()
            }
            14 -> {
                (ObjectWrapper.defaultInstance!!.value as OnboardingManager).launch(host.getActivity(), false)
            }
            15 -> {
                val registrar = PushRegistrar.getInstance()
                val activity: Context? = host.getActivity()
                Logger.log(PushRegistrar.TAG, "toggleTestMode")
                val notifier = registrar.handler.notifier
                AppLog.debug("T3.e", "updateUserTestStatus")
                val sharedPreferences = activity!!.getSharedPreferences("firebasecounters", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                var testEnabled = false
                // The test flag is the string t or f under notification_test_enabled in the
                // firebasecounters prefs, with a missing key read as f. Example: stored f (any
                // case) writes t and sets testEnabled true; stored t or any other value writes f
                // and leaves testEnabled false.
                if (sharedPreferences.getString("notification_test_enabled", "f")!!.equals("f", ignoreCase = true)) {
                    editor.putString("notification_test_enabled", "t")
                    testEnabled = true
                } else {
                    editor.putString("notification_test_enabled", "f")
                }
                editor.apply()
                // The new state goes to a TestStatusTask on the registrar's notifier after the
                // local write has been applied.
                notifier.execute(TestStatusTask(testEnabled, notifier, activity))
                host.refreshState()
            }
            16 -> {
                val registrar = PushRegistrar.getInstance()
                val callback = com.applovin.impl.sdk.ad.g_2(host, 27)
                Logger.log(PushRegistrar.TAG, "getToken")
                registrar.handler
                PushNotifier.getInstance().execute(ClickHandler(callback, 4))
            }
            17 -> {
                val registrar = PushRegistrar.getInstance()
                val activity = host.getActivity()
                Logger.log(PushRegistrar.TAG, "fakeSimpleNotification")
                val handler = registrar.handler
                val notifier = PushNotifier.getInstance()
                // A fake SIMPLE message with no link is built by the handler and shown as a system
                // notification through PushNotifier; branches 18 to 20 take the same path with
                // other types.
                val message = handler.createFakeMessage(activity, "SIMPLE", null)
                notifier.showNotification(activity, message)
            }
            18 -> {
                val registrar = PushRegistrar.getInstance()
                val activity = host.getActivity()
                Logger.log(PushRegistrar.TAG, "fakeUrlNotification")
                val handler = registrar.handler
                val notifier = PushNotifier.getInstance()
                val message = handler.createFakeMessage(activity, "URL", null)
                notifier.showNotification(activity, message)
            }
            19 -> {
                val registrar = PushRegistrar.getInstance()
                val activity = host.getActivity()
                Logger.log(PushRegistrar.TAG, "fakeDeepLinkNotification")
                val link = activity!!.getString(R.string.s_httpsAppScheme) + "://" +
                        activity.getString(R.string.s_httpsAppHost) + "/" + activity.getString(R.string.s_map)
                val handler = registrar.handler
                val notifier = PushNotifier.getInstance()
                val message = handler.createFakeMessage(activity, "DEEPLINK", link)
                notifier.showNotification(activity, message)
            }
            20 -> {
                val registrar = PushRegistrar.getInstance()
                val activity = host.getActivity()
                Logger.log(PushRegistrar.TAG, "fakeDeepLinkNotification")
                val link = activity!!.getString(R.string.s_httpsAppScheme) + "://" +
                        activity.getString(R.string.s_httpsAppHost) + "/map"
                val handler = registrar.handler
                val notifier = PushNotifier.getInstance()
                val message = handler.createFakeMessage(activity, "DEEPLINK", link)
                notifier.showNotification(activity, message)
            }
            21 -> {
                host.optionI = !host.optionI
                host.refreshState()
            }
            22 -> {
                val registrar = PushRegistrar.getInstance()
                val activity = host.getActivity()
                Logger.log(PushRegistrar.TAG, "fakePopup")
                val handler = registrar.handler
                // Unlike branches 17 to 20, the fake message is serialized with toExtra into an
                // intent whose action and extra key are both intentRemoteMessage, handed to the
                // handler with deliver, and only then is showPopup called.
                val intent = Intent()
                intent.setAction("intentRemoteMessage")
                val notifier = PushNotifier.getInstance()
                val message = handler.createFakeMessage(activity, "SIMPLE", null)
                intent.putExtra("intentRemoteMessage", notifier.toExtra(message))
                handler.deliver(activity, intent)
                handler.showPopup(activity)
            }
            23 -> {
                // Writes debug = true in the FIAMoverrides prefs; branch 25 removes the key
                // instead of writing false, so readers fall back to their own default.
                val editor = host.requireContext().getSharedPreferences("FIAMoverrides", Context.MODE_PRIVATE)
                    .edit()
                editor.putBoolean("debug", true)
                editor.apply()
            }
            24 -> {
                (ObjectWrapper.defaultInstance!!.value as OnboardingManager).launch(host.getActivity(), true)
            }
            25 -> {
                val editor = host.requireContext().getSharedPreferences("FIAMoverrides", Context.MODE_PRIVATE)
                    .edit()
                editor.remove("debug")
                editor.apply()
            }

            26 -> {
                host.optionO = !host.optionO
                host.refreshState()
            }

            else -> {
                // Every actionId outside 0 to 28 lands here; getActivity()!! throws if the host
                // has no activity when clicked.
                val supportFragmentManager = host.getActivity()!!.supportFragmentManager
                a_2.k(PremiumHelperAccess.instance(), supportFragmentManager, 14)
            }
        }
    }
}
