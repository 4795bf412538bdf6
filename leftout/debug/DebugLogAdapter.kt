/*
 * Shows debug log entries as list rows. Each row has a time-stamped title, tinted when the entry
 * failed and a color is given, and a details line that appears only for entries in expandedItems.
 * Rows are diffed with DebugLogDiffCallback, and LogViewHolder toggles expansion on tap and asks
 * for the row to be rebound.
 */
package debug

import databinding.ItemDebugListRowBinding

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DebugLogAdapter(
    val failedColor: Int?,
) : ListAdapter<DebugLogEntry, RecyclerView.ViewHolder>(DebugLogDiffCallback()) {

    /**
     * Expanded rows are keyed by entry equality, and DebugLogEntry is a data class, so two entries
     * with identical fields share one expansion state.
     */
    val expandedItems = LinkedHashSet<DebugLogEntry?>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val binding = ItemDebugListRowBinding.bind(
            LayoutInflater.from(parent.context).inflate(2131558522, parent, false),
        )
        return LogViewHolder(this, binding.root as LinearLayout)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val logHolder = holder as LogViewHolder?
        val item = getItem(position)
        val statusPart = item.status

        // The title line puts the entry's local time, formatted HH:mm:ss, in brackets before the
        // title.
        val baseText = "[${
            SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(item.timestamp))
        }] ${item.title}"

        // If it's a failed entry and a highlight color is set, apply color to full string
        if (statusPart == "FAILED" && failedColor != null) {
            val spannable = SpannableStringBuilder("$baseText")
            spannable.setSpan(
                ForegroundColorSpan(failedColor),
                0,
                baseText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            logHolder!!.binding.titleText.text = spannable
        } else {
            logHolder!!.binding.titleText.text = baseText
            logHolder.binding.titleText.setTextColor(Color.WHITE)
        }

        // A status of "N/A" adds nothing, while any other status, e.g. "OK", appends " [Status:
        // OK]" after the details.
        val statusNotice = if (statusPart != "N/A") " [Status: $statusPart]" else ""

        logHolder.binding.detailsText.text = "${item.screenName} ${item.details}$statusNotice"

        logHolder.binding.detailsText.visibility =
            if (!expandedItems.contains(item)) View.GONE else View.VISIBLE
    }
}
