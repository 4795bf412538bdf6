/*
 * Shows the stations handed over by setResults. A non-blank query with no matches switches to a
 * single row of view type 0, and otherwise there is one row of type 1 per station. Each station
 * row shows the name and the lines leaving the station, and a tap hands the station to the
 * fragment's pick.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.EmptyViewHolder
import app.jobs.Station
import com.melvovio.isubway.R

/** The rows of the station search: one per matching station, or one empty-state row. */
class SearchAdapter(@JvmField val fragment: SearchFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField
    val stations = ArrayList<Station>()
    @JvmField
    var showEmpty = false

    /** A text that matches nothing shows the empty row; no text shows nothing. */
    fun setResults(query: String?, found: List<Station>) {
        stations.clear()
        stations.addAll(found)
        // For example, "xyz" with no hits shows one empty row, while a null or blank query with no
        // hits shows no rows at all.
        showEmpty = found.isEmpty() && !query.isNullOrBlank()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = if (showEmpty) 1 else stations.size

    override fun getItemViewType(position: Int): Int = if (showEmpty) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            EmptyViewHolder(inflater.inflate(R.layout.search_empty_row, parent, false))
        } else {
            StationRowHolder(inflater.inflate(R.layout.search_result_row, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty row has nothing to bind.
        if (holder !is StationRowHolder) return
        val station = stations[position]
        holder.nameText.text = station.name
        // Each outgoing link indexes a connection, whose serviceIndex picks the service. Walking
        // services are dropped and repeated codes are kept once, in first-seen order, so A, A, B
        // shows "A · B".
        val lines = station.outLinks.map { station.graph.services[station.graph.connections[it].serviceIndex] }
            .filter { !it.isWalking() }.map { it.shortCode() }.distinct()
        holder.linesText.text = holder.itemView.context.getString(R.string.search_station_lines, lines.joinToString(" · "))
        holder.itemView.setOnClickListener { fragment.pick(station) }
    }

    class StationRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameText: TextView = view.findViewById(R.id.searchStationName)!!
        val linesText: TextView = view.findViewById(R.id.searchStationLines)!!
    }
}
