package app.ui.actions

import app.webview.WebPreviewFragment
import charsets.CharsetDefaults
import debug.DebugDataManager
import debug.DebugLogAdapter
import debug.DebugLogEntry
import debug.DebugPanel
import debug.LogViewHolder
import preview.HtmlSource
import session.AppSession
import android.content.Context
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import android.content.Intent
import android.net.Uri
import android.view.View
import analytics.Analytics
import android.content.ActivityNotFoundException
import android.os.Bundle
import app.subscription.Logger
import promo.AppSettings
import promo.PromoFragment
import state.AppState

// Cut from src/main/java/app/ui/actions/ActionClickListener.kt: the premium-helper SDK QA tools' click roles
// (type 6 exports the debug panel's logs, type 7 expands a debug log row, the else branch shares a web-preview
// file), whose classes wait in leftout/debug/ and leftout/app/webview/. No app code builds these types.
class ActionClickListener(@JvmField val type: Int, @JvmField val payload: Any?, @JvmField val extra: Any?) : View.OnClickListener {
    override fun onClick(v: View) {
        when(type){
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
                Logger.log("launchUrl", url)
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
