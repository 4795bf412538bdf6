/*
 * Binds one log row. A tap adds or removes its entry in the adapter's expandedItems and rebinds
 * the row to show or hide its details.
 */
package debug

import databinding.ItemDebugListRowBinding

import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

class LogViewHolder(
    val adapter: DebugLogAdapter,
    itemView: LinearLayout,
) : RecyclerView.ViewHolder(itemView) {

    val binding = ItemDebugListRowBinding.bind(itemView)

    init {
        // Tapping a row shows or hides its details line
        itemView.setOnClickListener {
            val position = bindingAdapterPosition
            // A tap while the row has no adapter position (NO_POSITION, -1) finds no item and is
            // ignored.
            val item = adapter.currentList.getOrNull(position) ?: return@setOnClickListener
            if (adapter.expandedItems.contains(item)) {
                adapter.expandedItems.remove(item)
            } else {
                adapter.expandedItems.add(item)
            }
            adapter.notifyItemChanged(position)
        }
    }
}
