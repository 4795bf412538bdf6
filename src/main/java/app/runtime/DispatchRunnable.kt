/*
 * Packs a target object and an integer kind into one Runnable type, so several unrelated UI and
 * config jobs share it; run switches on kind and casts target to the type that branch expects. A
 * target of the wrong type for its kind fails with ClassCastException, and any kind other than 0,
 * 2, 5, 6, 8, 15 or 18 throws IllegalArgumentException. Most branches touch fragments, activities
 * or views, so on Android they belong on the main thread.
 */
package app.runtime

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.departures.DeparturesTimerTask
import app.departures.StationFragment
import app.home.MapDownloadListener
import app.home.PdfDownloader
import app.home.RemoteMapAdapter
import app.home.RemoteMapItem
import app.subscription.Logger
import app.ui.actions.ReadyFragment
import com.melvovio.isubway.onboarding.OnboardingManager
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.configuration.Configuration
import config.ConfigManager
import org.json.JSONArray
import org.json.JSONObject

class DispatchRunnable(
    val target: Any,
    val kind: Int
) : Runnable {

    /**
     * Lets a plain lambda be wrapped directly; kind 0 only invokes it.
     */
    constructor(target: () -> Unit) : this(target, 0)

    override fun run() {
        when (kind) {
            0 -> (target as () -> Unit)()
            // Ends the intro: marks onboarding seen and the intro complete, opens the next screen,
            // then finishes the current activity so it is not left on the back stack.
            2 -> {
                val c: Fragment = target as ReadyFragment
                val yesPaywall = Bundle()
                yesPaywall.putBoolean("after_subscription_fail", false)
                OnboardingManager.getInstance().saveSeen(c.activity, false)
                val helper = PremiumHelper.getInstance()
                val activity: FragmentActivity = c.requireActivity()
                helper.setIntroComplete(true)
                val showStartLikePro = Configuration.PH_SHOW_START_LIKE_PRO_AFTER_INTRO
                val configuration = helper.remoteConfig
                // The start-like-pro screen is chosen only when the remote flag is true and there
                // is no active purchase; otherwise the configured main activity opens. The remote
                // value is cast to Boolean, so it must be stored as one.
                if (configuration.get(showStartLikePro) as Boolean && !helper.hasActivePurchase()) {
                    activity.startActivity(helper.startLikeProIntent(activity))
                } else {
                    activity.startActivity(Intent(activity, helper.configuration.mainActivityClass))
                }
                activity.finish()
            }
            // Rebuilds the adapter's list from the extra_maps_info remote-config string, and does
            // nothing when the adapter has no list or no context.
            5 -> {
                val c = target as RemoteMapAdapter
                val items = c.items
                if (items != null) {
                    val context = c.context
                    if (context != null) {
                        // The old list is emptied, then replaced below by the freshly built one,
                        // and notifyDataSetChanged redraws every row.
                        items.clear()
                        val extraMapsInfo = (ConfigManager.getInstance().remoteConfig).getString("extra_maps_info")
                        val list = ArrayList<RemoteMapItem>()
                        val array: JSONArray? = runCatching { JSONArray(extraMapsInfo) }.getOrNull()
                        // If the config does not parse, the list stays empty.
                        if (array != null) {
                            for (index in 0 until array.length()) {
                                val item: JSONObject = array.optJSONObject(index)
                                var title = item.optString("title")
                                // Known transport titles are matched ignoring case and swapped for
                                // localized strings; any other title is kept as sent, e.g. "Tram"
                                // stays "Tram".
                                if (title.equals("subway", ignoreCase = true)) {
                                    title = context.getString(2131952330)
                                } else if (title.equals("metro", ignoreCase = true)) {
                                    title = context.getString(2131951933)
                                } else if (title.equals("train", ignoreCase = true)) {
                                    title = context.getString(2131952375)
                                } else if (title.equals("commuter rail", ignoreCase = true)) {
                                    title = context.getString(2131951769)
                                } else if (title.equals("rail", ignoreCase = true)) {
                                    title = context.getString(2131952216)
                                } else if (title.equals("ferry", ignoreCase = true)) {
                                    title = context.getString(2131951826)
                                } else if (title.equals("bus", ignoreCase = true)) {
                                    title = context.getString(2131951723)
                                }
                                // Only the last path segment of download_url is kept, e.g.
                                // "maps/city/map.pdf" gives "map.pdf"; a URL with no path gives an
                                // empty string.
                                list.add(
                                    RemoteMapItem(
                                        title, item.optString("icon_url"),
                                        item.optString("thumbnail_url"), Uri.parse(item.optString("download_url")).lastPathSegment ?: "",
                                        item.optString("analytics_parameter_value")
                                    )
                                )
                            }
                        }

                        c.items = list
                        c.notifyDataSetChanged()
                    }
                }
            }
            6 -> {
                val c = target as MapDownloadListener
                // Adds the listener to the shared downloader's listener list.
                PdfDownloader.getInstance().listeners.add(c)
            }
            8 -> {
                // Updates the station's loading label with whole minutes since the last update.
                val c = (target as DeparturesTimerTask).target as StationFragment
                if (c.context != null && !c.isDetached) {
                    // Integer division truncates, e.g. 150000 ms since the last update gives
                    // 150000 / 60000 = 2 minutes, while anything under 60000 ms gives 0 and the
                    // other string.
                    val minutes: Long = (System.currentTimeMillis() - (c.fragmentViewModel.getLastUpdateTime().value as Long)) / 60000L
                    Logger.debug("j", "departures refresh timer = $minutes")
                    if (minutes > 0L) {
                        c.loadingText.text = c.getString(2131952404, minutes)
                    } else {
                        c.loadingText.text = c.getString(2131951790)
                    }
                } else {
                    // Once the fragment has no context or is detached, the refresh timer is purged
                    // instead of the label being touched; any exception is printed and swallowed.
                    try {
                        c.refreshTimer.purge()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Asks the layout manager to lay out its children again.
            15 -> (target as RecyclerView.LayoutManager).requestLayout()
            18 -> {
                // Calls onUpdated on every registered config listener in list order; null entries
                // are skipped.
                for (callback in (target as ConfigManager).listeners) {
                    callback?.onUpdated()
                }
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
