/*
 * Treats entries with equal timestamp, title and details as the same row, and redraws that row
 * only when any data-class field differs.
 */
package debug

import androidx.recyclerview.widget.DiffUtil

class DebugLogDiffCallback : DiffUtil.ItemCallback<DebugLogEntry>() {
    override fun areItemsTheSame(
        oldItem: DebugLogEntry,
        newItem: DebugLogEntry,
    ) = oldItem.timestamp == newItem.timestamp &&
            oldItem.title == newItem.title &&
            oldItem.details == newItem.details

    override fun areContentsTheSame(
        oldItem: DebugLogEntry,
        newItem: DebugLogEntry,
    ) = oldItem == newItem
}
