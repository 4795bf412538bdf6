/*
 * Runnable that holds four untyped arguments plus a kind code and casts them back to concrete
 * types when run. For kind 1 it puts a station id at the front of the saved recents, keeps at most
 * five, saves them and posts the refreshed recent stations to the view model's LiveData. A null
 * station id skips all of this.
 */
package tasks

import android.content.Context
import app.core2.AppHelper
import app.jobs.StationGraph
import app.routing.MainViewModel
import app.subscription.Logger
import org.json.JSONException
import org.json.JSONObject

class DispatchTask(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val kind: Int,
) : Runnable {

    /**
     * The graph argument is dropped, third and fourth carry the station id and its type, and kind
     * is fixed to 1.
     */
    constructor(first: MainViewModel?, second: Context?, graph: StationGraph?, third: String?, fourth: String?) :
        this(first, second, third, fourth, 1)

    override fun run() {
        // Only the app branch is here; the library branches are in leftout/tasks/DispatchTask.kt.
        when (kind) {
            1 -> {
                val context = second as Context
                val types = fourth as String?
                val viewModel = first as MainViewModel
                val sn = third as String?
                if (sn != null) {
                    AppHelper.getInstance()
                    Logger.log("e", "add = $sn")
                    try {
                        val saved = AppHelper.getSavedRecents(context)
                        // Removing any existing copy first stops the id from appearing twice.
                        AppHelper.removeRecentId(sn, saved)
                        // shift every entry one place back so the new one goes first
                        var i = saved.length()
                        // With three entries, i runs 3, 2, 1 and copies index 2 to 3, 1 to 2 and 0
                        // to 1, which frees slot 0.
                        while (i > 0) {
                            saved.put(i, saved[i - 1])
                            i--
                        }
                        val jsonObject = JSONObject()
                        jsonObject.put("id", sn)
                        jsonObject.put("type", types)
                        saved.put(0, jsonObject)
                        while (saved.length() > 5) {
                            Logger.log("e", "trim item [" + saved.optString(5) + "]")
                            saved.remove(5)
                        }
                        AppHelper.saveRecents(context, saved)
                        Logger.log("e", "saved = " + AppHelper.getSavedRecents(context))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    val data = viewModel.getRecentsLiveData(context)
                    AppHelper.getInstance()
                    data.postValue(AppHelper.getRecentStations(context))
                }
            }
        }
    }
}
