/*
 * Handles clicks for several screens through one listener, where type chooses the branch and
 * payload and extra carry the objects it needs. The onboarding permission steps launch a request
 * once, then advance on the next click. Map shortcuts open a downloaded PDF or start its download
 * while tracking the pending item on the fragment. Departure groups toggle their expanded state.
 * Types without a branch, such as 2, do nothing here.
 */
package app.ui.actions

import analytics.Analytics

import app.departures.DepartureListAdapter
import app.departures.DepartureViewHolder
import app.search.DepartureGroup

import app.home.HomeFragment
import app.home.PdfDownloader
import app.home.RemoteMapItem
import app.home.ShortcutHolder



import app.subscription.Logger



import app.text.logJoined


import android.Manifest
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity

import com.melvovio.isubway.onboarding.OnboardingManager



class ActionClickListener(@JvmField val type: Int, @JvmField val payload: Any?, @JvmField val extra: Any?) : View.OnClickListener {

    /**
     * The adapter argument is unused, so payload becomes the group and extra the view holder.
     */
    constructor(adapter: DepartureListAdapter, group: DepartureGroup, holder: DepartureViewHolder) : this(4, group, holder)

    override fun onClick(v: View) {
        // The type selects which click behaviour runs.
        when(type){
            0->{
                val data_3 = payload as IntroFragment
                // A null counter value throws here, and the count gates the request: at 0 the
                // click raises it to 1 and launches the request, and at 1 or more it moves to the
                // next onboarding step.
                if (data_3.viewModel.locationRequestCount().value!! < 1) {
                    data_3.viewModel.locationRequestCount().value=data_3.viewModel.locationRequestCount().value!!+1
                    // Fine and coarse location are requested together in one launch.
                    val permissions= arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                    (extra as ActivityResultLauncher<Array<String>>)
                        .launch(permissions)
                }else {
                    OnboardingManager.showNextStep(data_3.activity)
                }
            }
            1->{
                val data_3=payload as NotificationPermissionFragment
                // Follows the same once-only pattern as the location step, except that the second
                // click shows ReadyFragment.
                if (data_3.viewModel.notificationRequestCount().value!!<1){
                    data_3.viewModel.notificationRequestCount().value=data_3.viewModel.notificationRequestCount().value!!+1
                    val permissions= arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                    (extra as ActivityResultLauncher<Array<String>>)
                        .launch(permissions)
                }else{
                    OnboardingManager.getInstance().showFragment(ReadyFragment())
                }
            }
            3->{val data_5=(payload as ShortcutHolder).fragment
                // Clicks while the fragment has no activity are ignored entirely.
                if (data_5.activity != null) {

                    val shortcutRemoteMapPDFHomeItem=extra as RemoteMapItem
                    // The downloading flag blocks a second download, and a repeat click only
                    // re-records the item as pendingMap.
                    if (!shortcutRemoteMapPDFHomeItem.downloading){
                        val downloader: PdfDownloader =PdfDownloader.getInstance()
                        val activityHome: FragmentActivity? =data_5.activity
                        if (downloader.isDownloaded(activityHome, shortcutRemoteMapPDFHomeItem.fileName)) {
                            logJoined("onClickedRemoteMap try to open [", shortcutRemoteMapPDFHomeItem.fileName, "]", "r")
                            HomeFragment.openPdf(shortcutRemoteMapPDFHomeItem.title, shortcutRemoteMapPDFHomeItem.fileName, shortcutRemoteMapPDFHomeItem.analytics)
                        } else {
                            logJoined("onClickedRemoteMap try to download [", shortcutRemoteMapPDFHomeItem.fileName, "]", "r")
                            // The flag is set before the download starts, so a click during the
                            // download takes the already-downloading branch.
                            shortcutRemoteMapPDFHomeItem.downloading=true
                            data_5.shortcutAdapter.notifyDataSetChanged()
                            // pendingMap remembers the latest clicked item, and both the
                            // new-download path and the repeat-click path overwrite it.
                            data_5.pendingMap=shortcutRemoteMapPDFHomeItem
                            PdfDownloader.getInstance().download(data_5.activity, shortcutRemoteMapPDFHomeItem.fileName)
                        }
                    }else{
                        Logger.log("r","onClickedRemoteMap already downloading, make sure this is the most recent expected")
                        data_5.pendingMap=shortcutRemoteMapPDFHomeItem
                    }


                }
            }
            4->{
                val cv=payload as DepartureGroup
                // Each click flips the flag, so two clicks restore the original state before
                // updateExpansion redraws the holder.
                cv.expanded=!cv.expanded
                DepartureListAdapter.updateExpansion(cv, extra as DepartureViewHolder, true)
            }
            // [type 5, the promo URL launch, is in leftout/app/ui/actions/ActionClickListener.kt]
        }
    }
}
