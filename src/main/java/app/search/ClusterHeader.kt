package app.search

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import app.jobs.StationGraph
import org.json.JSONArray

/**
 * A group of services at a station (networkGroupings.json): its code, mode and service codes.
 * create builds the header view that names a group's mode.
 */
class ClusterHeader(@JvmField val code: String, @JvmField var mode: String?, @JvmField val serviceArray: JSONArray?) {
    fun services(): ArrayList<String> {
        val list = ArrayList<String>()
        for (i in 0 until (serviceArray?.length() ?: 0)) list.add(serviceArray!!.optString(i))
        return list
    }

    /** The service codes known to the graph, one per badge label. */
    fun displayServices(graph: StationGraph): ArrayList<String> {
        val labels = HashSet<String>()
        return ArrayList(services().filter { code -> graph.findService(code)?.let { labels.add(it.shortCode()) } == true })
    }

    override fun toString(): String = "$code $mode ${services()}"

    companion object {
        @JvmStatic
        fun create(context: Context, mode: String?): LinearLayout {
            val header = LinearLayout(context)
            header.orientation = LinearLayout.VERTICAL
            val label = TextView(context)
            label.text = mode
            header.addView(label)
            return header
        }
    }
}
