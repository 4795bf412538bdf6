/*
 * Builds the drawer's row list in refresh and then binds it. Rows are identified by position.
 * Indexes below items.size come from items, where the two ListItemMarker instances stand for the
 * tiles row and the add row. The indexes past it point into recents. Favourite rows and recent
 * rows share one holder and layout, so onBindViewHolder tells them apart by position again. In
 * edit mode, which is the view model's enabled flag, each of these rows shows its remove control,
 * codeText.
 */
package app.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.core2.AppHelper
import app.jobs.DispatchRunnable
import app.jobs.StationGraph
import app.routing.RoutingViewModel
import com.melvovio.isubway.R
import java.util.concurrent.Executors

/**
 * The rows of the home drawer: the home and work tiles, the favourites (oldest first), the "add"
 * row, then the recent stations. items holds the first three kinds; recents follow them.
 */
class ResultsAdapter(
    @JvmField val activity: FragmentActivity?,
    @JvmField val favouritesViewModel: ShortcutFavouriteViewModel,
    @JvmField val routingViewModel: RoutingViewModel,
    @JvmField val homeFragment: HomeFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField
    val items = ArrayList<ListItem>()
    @JvmField
    val recents = ArrayList<Place>()
    /**
     * Both markers are compared by identity in getItemViewType, so each must be added to items
     * exactly once per refresh.
     */
    private val tilesRow = ListItemMarker()
    private val addRow = ListItemMarker()

    /** Rebuilds the rows from the stored favourites and recents. */
    fun refresh(context: Context) {
        items.clear()
        items.add(tilesRow)
        // value!! expects the favourites LiveData to hold a map already; the comparator sorts
        // ascending by the long key that SortKeyFunction gives.
        val favourites = ArrayList<Place>(favouritesViewModel.getFavourites(context).value!!.values)
        favourites.sortWith(Comparator.comparingLong(SortKeyFunction() as java.util.function.ToLongFunction<Place>))
        items.addAll(favourites)
        items.add(addRow)
        recents.clear()
        // A recent whose code is not in the current graph is skipped, and so is every recent while
        // no graph is loaded. The station code serves as both id and stationId.
        val graph = routingViewModel.routeData.value as StationGraph?
        for (recent in AppHelper.getRecentStations(context)) {
            val station = graph?.findStation(recent.first) ?: continue
            recents.add(Place(station.code, station.name, station.code))
        }
        notifyDataSetChanged()
    }

    /**
     * Example: 3 favourites and 2 recents give items of 5 (tiles, 3 places, add row) and a count
     * of 7; positions 5 and 6 are recents.
     */
    override fun getItemCount(): Int = items.size + recents.size

    override fun getItemViewType(position: Int): Int = when {
        position >= items.size -> 3
        items[position] === tilesRow -> 0
        items[position] === addRow -> 2
        else -> 1
    }

    /**
     * Types 1 and 3 both fall to the else branch, so favourites and recents inflate the same row
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> StopViewHolder(inflater.inflate(R.layout.home_tiles_row, parent, false))
            2 -> EmptyViewHolder(inflater.inflate(R.layout.home_add_row, parent, false))
            else -> ClusterViewHolder(inflater.inflate(R.layout.home_favourite_row, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context
        val editing = favouritesViewModel.getEnabledFlag().value == true
        when (holder) {
            is StopViewHolder -> {
                val home = favouritesViewModel.getHomeFavourite(context).value
                val work = favouritesViewModel.getWorkFavourite(context).value
                holder.nameText.setText(R.string.home_tile)
                holder.addressText.text = home?.name ?: context.getString(R.string.home_tile_empty)
                holder.startText.setText(R.string.work_tile)
                holder.middleText.text = work?.name ?: context.getString(R.string.home_tile_empty)
                holder.primaryCard.setOnClickListener(HomeShortcutClickListener(this, 0))
                holder.primaryCard.setOnLongClickListener(ShortcutLongClickListener(this, 0))
                holder.secondaryCard.setOnClickListener(HomeShortcutClickListener(this, 1))
                holder.secondaryCard.setOnLongClickListener(ShortcutLongClickListener(this, 1))
            }
            is EmptyViewHolder -> holder.itemView.setOnClickListener(HomeShortcutClickListener(this, 2))
            is ClusterViewHolder -> {
                // This is the same position split as getItemViewType: below items.size the row is
                // a Place from items, and at or above it the row is an index into recents.
                if (position < items.size) {
                    val place = items[position] as Place
                    holder.titleText.text = place.name
                    holder.subtitleText.text = null
                    holder.codeText.visibility = if (editing) View.VISIBLE else View.GONE
                    holder.card.setOnClickListener(ClusterClickListener(this, place, 1))
                    holder.codeText.setOnClickListener(ClusterClickListener(this, place, 0))
                } else {
                    val place = recents[position - items.size]
                    holder.titleText.text = place.name
                    holder.subtitleText.setText(R.string.recents_header)
                    holder.codeText.visibility = if (editing) View.VISIBLE else View.GONE
                    holder.card.setOnClickListener { homeFragment.selectStation(place) }
                    holder.codeText.setOnClickListener { removeRecent(context, place) }
                }
            }
        }
    }

    /** Removes a recent station from prefs (DispatchRunnable kind 9), then redraws. */
    fun removeRecent(context: Context, place: Place) {
        // The background task and the posted refresh hold the application context, not the
        // activity behind the row's view.
        val appContext = context.applicationContext
        // DispatchRunnable runs on a new single-thread executor. The refresh is then posted back
        // through mainHandler, since it rebuilds the lists and calls notifyDataSetChanged, which
        // must happen on the main thread.
        Executors.newSingleThreadExecutor().execute {
            DispatchRunnable(homeFragment.locationViewModel, appContext, place.id).run()
            homeFragment.mainHandler.post { refresh(appContext) }
        }
    }
}
