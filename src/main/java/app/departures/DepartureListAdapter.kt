package app.departures

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.routing.RoutingViewModel
import app.search.DepartureGroup
import app.ui.actions.ActionClickListener
import com.melvovio.isubway.R

/**
 * The station sheet's live departures: one row per direction group with its next departure; a tap
 * on a row shows or hides the group's later departures.
 */
class DepartureListAdapter(
    @JvmField val context: Context,
    @JvmField val routingViewModel: RoutingViewModel,
    @JvmField val activity: Activity?
) : RecyclerView.Adapter<DepartureViewHolder>() {
    @JvmField
    val items = ArrayList<DepartureGroupItem>()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepartureViewHolder =
        DepartureViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.departure_group_row, parent, false))

    override fun onBindViewHolder(holder: DepartureViewHolder, position: Int) {
        val item = items[position]
        holder.departures = item.departures ?: ArrayList()
        holder.title.text = item.group.direction() + " [" + item.group.mode() + "]"
        holder.itemView.setOnClickListener(ActionClickListener(this, item.group, holder))
        updateExpansion(item.group, holder, false)
    }

    companion object {
        /** Shows every departure of an expanded group, only the next one otherwise. */
        @JvmStatic
        fun updateExpansion(group: DepartureGroup, holder: DepartureViewHolder, animate: Boolean) {
            val shown = if (group.expanded) holder.departures else holder.departures.take(1)
            holder.times.text = shown.joinToString("  ") { it.time() }
            if (animate) holder.itemView.requestLayout()
        }
    }
}

/** A row of the departures list. */
class DepartureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val title: TextView = view.findViewById(R.id.departureGroupTitle)!!
    @JvmField val times: TextView = view.findViewById(R.id.departureGroupTimes)!!
    @JvmField var departures: List<app.search.Departure> = ArrayList()
}
