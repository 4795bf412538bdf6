/*
 * Holds a capped in-memory log of debug entries, exports it as CSV and asks attached views to
 * redraw on each change. addEntry accepts entries only while enabled is true, and each accepted
 * one makes notifyListeners post a refresh to every listener's view.
 */
package debug

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

class DebugDataManager : DebugLogger, DebugDataProvider {

    var enabled = false

    val logs = LinkedList<DebugLogEntry>()
    val listeners = ArrayList<DebugDataListener>()

    var currentScreen: String = "Unknown"

    fun addEntry(entry: DebugLogEntry) {
        if (!enabled) return
        // At 1000 entries the oldest is dropped before appending, so the list never grows past
        // 1000.
        if (logs.size >= 1000) {
            logs.poll() // Remove the oldest entry
        }
        logs.offer(entry)
        notifyListeners()
    }

    fun toCsv(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

        val builder = StringBuilder()
        builder.append("\"Date & time\",\"Type\",\"Screen Name\",\"Title\",\"Details\",\"Status\"\n")
        for (entry in logs) {
            val dateTime = dateFormat.format(Date(entry.timestamp))
            // Quotes are doubled, CSV-style, so they cannot end the field; type, screen name and
            // status go in unescaped.
            val details = entry.details.replace("\"", "\"\"")
            val title = entry.title.replace("\"", "\"\"")

            builder.append("\"$dateTime\",")
            builder.append("\"${entry.type}\",")
            builder.append("\"${entry.screenName}\",")
            builder.append("\"$title\",")
            builder.append("\"$details\",")
            builder.append("\"${entry.status}\"\n")
        }

        return builder.toString()
    }

    fun notifyListeners() {
        listeners.forEach { listener ->
            val view = listener as DraggableState
            view.post { view.refresh() }
        }
    }
}
