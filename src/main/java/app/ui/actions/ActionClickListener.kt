package app.ui.actions

import analytics.Analytics

import app.departures.DepartureGroup
import app.departures.DepartureViewHolder
import app.departures.RouteAdapter

import app.home.HomeFragment
import app.home.PdfDownloader
import app.home.RemoteMapItem
import app.home.ShortcutHolder


import app.webview.WebPreviewFragment

import app.subscription.Logger2

import charsets.CharsetDefaults

import debug.DebugDataManager
import debug.DebugLogAdapter
import debug.DebugLogEntry
import debug.DebugPanel
import debug.LogViewHolder

import logutil.LogJoiner

import preview.HtmlSource

import promo.AppSettings
import promo.PromoFragment

import session.AppSession

import state.AppState

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import com.melvovio.isubway.onboarding.OnboardingManager


import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The payload and extra are cast according to the type, so a mismatched pair throws
 * ClassCastException on click.
 */
class ActionClickListener(@JvmField val type: Int, @JvmField val payload: Any?, @JvmField val extra: Any?) : View.OnClickListener {

    constructor(adapter: RouteAdapter, group: DepartureGroup, holder: DepartureViewHolder) : this(4, group, holder)

    override fun onClick(v: View) {
        // The type selects which click behaviour runs.
        when(type){
            0->{
                val data_3 = payload as IntroFragment
                // The permission dialog opens only while the count is below 1. The count goes up
                // before the launch, so every later tap advances onboarding instead. The !! check
                // throws if the count holds no value.
                if (data_3.viewModel.locationRequestCount().value!! < 1) {
                    data_3.viewModel.locationRequestCount().value=data_3.viewModel.locationRequestCount().value!!+1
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
                // This follows the same one-time rule as type 0. Later taps show the onboarding
                // step.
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
                // A tap after the fragment has detached does nothing.
                if (data_5.activity != null) {

                    val shortcutRemoteMapPDFHomeItem=extra as RemoteMapItem
                    // While a download is running, another tap only records this item as the
                    // pending map.
                    if (!shortcutRemoteMapPDFHomeItem.downloading){
                        val downloader: PdfDownloader =PdfDownloader.getInstance()
                        val activityHome: FragmentActivity? =data_5.activity
                        if (downloader.isDownloaded(activityHome, shortcutRemoteMapPDFHomeItem.fileName)) {
                            LogJoiner.log("onClickedRemoteMap try to open [", shortcutRemoteMapPDFHomeItem.fileName, "]", "r")
                            HomeFragment.openPdf(shortcutRemoteMapPDFHomeItem.title, shortcutRemoteMapPDFHomeItem.fileName, shortcutRemoteMapPDFHomeItem.version)
                        } else {
                            LogJoiner.log("onClickedRemoteMap try to download [", shortcutRemoteMapPDFHomeItem.fileName, "]", "r")
                            // The item is marked and the list redrawn before the download starts,
                            // so the row shows its state at once.
                            shortcutRemoteMapPDFHomeItem.downloading=true
                            data_5.shortcutAdapter.notifyDataSetChanged()
                            data_5.pendingMap=shortcutRemoteMapPDFHomeItem
                            PdfDownloader.getInstance().download(data_5.activity, shortcutRemoteMapPDFHomeItem.fileName)
                        }
                    }else{
                        Logger2.log("r","onClickedRemoteMap already downloading, make sure this is the most recent expected")
                        data_5.pendingMap=shortcutRemoteMapPDFHomeItem
                    }


                }
            }
            4->{
                val cv=payload as DepartureGroup
                cv.expanded=!cv.expanded
                RouteAdapter.updateExpansion(cv, extra as DepartureViewHolder, true)
            }
            5->{
                val bundle= Bundle()
                // Only loads the settings class; the value is not used.
                AppSettings.tracker
                bundle.putString("status", AppState.getInstance().currentStatus())
                val fragment=payload as PromoFragment
                bundle.putString("source", fragment.arguments?.getString("source"))
                bundle.putInt("phase", AppState.getInstance().currentPhase().ordinal)
                val context=fragment.context
                val url=extra as String
                Logger2.log("launchUrl", url)
                if (context != null) {
                    val intent=Intent("android.intent.action.VIEW",Uri.parse(url))
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        // The launch is counted before startActivity, so it is recorded even when
                        // no app handles the URL. In that case the exception is caught and nothing
                        // else happens.
                        Analytics.onExternalLaunch()
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
            6->{val dataSource=(payload as DebugPanel).dataSource
                // Nothing happens while the panel has no data source.
                if (dataSource !=null){
                    val logger:DebugDataManager=dataSource as DebugDataManager
                    val ctx=extra as Context
                    // The millisecond timestamp gives each export its own cache file, named like
                    // debug_mode_logs_<millis>.csv.
                    val file_name="debug_mode_logs_"+System.currentTimeMillis()+".csv"

                    val top: File = File(ctx.getCacheDir(), file_name)
                    try {
                        // use closes the stream even when writing fails. An IOException ends in a
                        // toast and nothing is shared.
                        FileOutputStream(top).use { stream ->
                            val csvContent:String=logger.toCsv()
                            val bytes = csvContent.toByteArray(CharsetDefaults.defaultCharset)
                            stream.write(bytes)
                        }
                        val shareContext: Context = ctx
                        var contentUri: Uri? = null
                        try {
                            // The authority must match a FileProvider declared for this package
                            // and cover the cache directory. Otherwise the call throws, a toast is
                            // shown and no chooser opens.
                            contentUri = FileProvider.getUriForFile(shareContext, shareContext.packageName + ".com.zipoapps.premiumhelper.share", top)
                        } catch (e: IllegalArgumentException) {
                            Toast.makeText(shareContext, "Error sharing file: " + e.message, Toast.LENGTH_LONG).show()
                        }
                        if (contentUri != null) {
                            val shareIntent = Intent()
                            shareIntent.setAction(Intent.ACTION_SEND)
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                            shareIntent.setType("text/csv")
                            // This lets the receiving app read the content URI.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            val chooser:Intent=Intent.createChooser(shareIntent, "Share QA Logs")
                            // Context may not be an Activity, and starting an activity from a
                            // non-Activity context needs a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            shareContext.startActivity(chooser)
                        }
                    } catch (e: IOException) {
                        Toast.makeText(ctx, "Failed to export logs: " + e.message, Toast.LENGTH_LONG).show()
                    }
                }

            }
            7->{
                val holder=extra as LogViewHolder
                val adapterPosition=holder.bindingAdapterPosition

                val logAdapter=payload as DebugLogAdapter
                val item=logAdapter.getItem(adapterPosition) as DebugLogEntry
                val set=logAdapter.expandedItems
                // A tap toggles the entry's membership in the expanded set, and the row is then
                // redrawn.
                if (set.contains(item)) {
                    set.remove(item)
                } else {
                    set.add(item)
                }
                logAdapter.notifyItemChanged(holder.bindingAdapterPosition)
            }
            else->{
                val content=payload as WebPreviewFragment
                val html=extra as HtmlSource
                val context=content.context
                if (context!=null){
                    val path:String=html.path
                    val file= File(path)
                    val uri = FileProvider.getUriForFile(context, androidx.concurrent.futures.a_2.k(context.packageName, ".com.zipoapps.premiumhelper.share"), file)
                    val shareIntent:Intent=Intent(Intent.ACTION_SEND)
                    shareIntent.setType("text/plain")
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    val createChooser = Intent.createChooser(shareIntent, "Share Logs File")
                    // The check comes first so that a device with no share target shows a toast
                    // instead of throwing. The session is marked only when the chooser will start.
                    if (shareIntent.resolveActivity(context.packageManager) != null) {
                        AppSession.getInstance().markExternalLaunch()
                        content.startActivity(createChooser)
                    }else {
                        Toast.makeText(context, "No app available to handle this action", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
