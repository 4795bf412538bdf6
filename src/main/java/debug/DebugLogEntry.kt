/*
 * Holds one debug log record. toString gives a one-line summary such as "[HH:mm:ss][Screen] Title
 * [STATUS]", leaving out the status part when it is "N/A".
 */
package debug

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class DebugLogEntry(
    val timestamp: Long,
    val type: String,
    val screenName: String,
    val title: String,
    val details: String,
    val status: String,
) {

    override fun toString(): String {
        val simpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val time = simpleDateFormat.format(Date(timestamp))
        val statusString = if (status != "N/A") " [$status]" else ""
        return "[${time}][${screenName}] $title$statusString"
    }
}
