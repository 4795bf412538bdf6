/*
 * onCreateView takes three view models scoped to the activity and chooses where the text comes
 * from. In home mode the fragment's own box is hidden and it follows MainViewModel's searchQuery;
 * in slot mode it listens to its own EditText. showResults stores the text and searches the graph
 * held in routingViewModel.routeData. A favourite pick writes the slot, resets it to NONE and
 * closes the search. A home pick sets the FROM or TO end and returns early, skipping that reset.
 */
package app.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.Place
import app.home.ShortcutFavouriteViewModel
import app.home.ShortcutFavouriteViewModel.FavouriteSlot
import app.jobs.Station
import app.jobs.StationGraph
import app.routing.MainViewModel
import app.routing.RoutingViewModel
import com.melvovio.isubway.R
import com.melvovio.isubway.app.HomeActivity
import com.melvovio.isubway.app.HomeClickListener
import core.AppHolder
import java.util.concurrent.Executors
import tasks.DispatchTask

/**
 * The station search. Without ARG_searchType it lists the stations matching the home search box
 * and a pick sets the route end that is being chosen; with it (opened from the drawer) it has its
 * own box and a pick fills that favourite slot, replacing ARG_existingCluster for a shortcut.
 */
class SearchFragment : Fragment() {
    lateinit var routingViewModel: RoutingViewModel
    lateinit var mainViewModel: MainViewModel
    lateinit var favouritesViewModel: ShortcutFavouriteViewModel
    lateinit var adapter: SearchAdapter
    var searchType: FavouriteSlot? = null
    var query: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_search, container, false)
        // Scoping to the activity shares these models with the home screen and its other
        // fragments.
        val provider = ViewModelProvider(requireActivity())
        routingViewModel = provider.get(RoutingViewModel::class.java)
        mainViewModel = provider.get(MainViewModel::class.java)
        favouritesViewModel = provider.get(ShortcutFavouriteViewModel::class.java)
        // A missing argument leaves searchType null, which selects home mode.
        searchType = arguments?.getSerializable(ARG_searchType) as FavouriteSlot?
        adapter = SearchAdapter(this)
        val list = root.findViewById<RecyclerView>(R.id.searchResultList)!!
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        val input = root.findViewById<EditText>(R.id.searchQueryInput)!!
        if (searchType == null) {
            input.visibility = View.GONE
            // Observing with viewLifecycleOwner drops the observer when the view is destroyed.
            mainViewModel.searchQuery().observe(viewLifecycleOwner) { showResults(it) }
        } else {
            input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) = showResults(s?.toString())
            })
        }
        // When the graph arrives, this reruns the last stored query, so text typed before loading
        // still shows results.
        routingViewModel.routeData.observe(viewLifecycleOwner) { showResults(query) }
        return root
    }

    fun showResults(text: String?) {
        query = text
        // Without a graph nothing is searched, but the query has already been stored for the rerun
        // above.
        val graph = routingViewModel.routeData.value as StationGraph? ?: return
        adapter.setResults(text, StationSearch.find(graph, text))
    }

    fun pick(station: Station) {
        val context = requireContext()
        val place = Place(station.code, station.name, station.code)
        when (searchType) {
            FavouriteSlot.HOME -> favouritesViewModel.updateHomeFavourite(context, place)
            FavouriteSlot.WORK -> favouritesViewModel.updateWorkFavourite(context, place)
            FavouriteSlot.SHORTCUT -> {
                // When replacing a shortcut, the old entry is removed from the stored favourites
                // before the new one is saved. Without the argument, the pick just adds a
                // shortcut.
                val existing = arguments?.getString(ARG_existingCluster)
                if (existing != null) {
                    val favourites = Place.loadFavourites(context)
                    favourites.remove(existing)
                    Place.saveFavourites(context, favourites)
                }
                favouritesViewModel.saveFavourite(context, place)
            }
            else -> {
                val selection = routingViewModel.currentSelection()
                // Any target state other than FROM sets the TO end.
                if (routingViewModel.getTargetState().value == RoutingViewModel.Direction.FROM) {
                    selection.from = Endpoint(station.code)
                } else {
                    selection.to = Endpoint(station.code)
                }
                // Assigning the selection again makes its observers see the changed end.
                routingViewModel.getSelection().value = selection
                val graph = routingViewModel.routeData.value as StationGraph?
                Executors.newSingleThreadExecutor().execute(
                    DispatchTask(mainViewModel, context.applicationContext, graph, station.code, "cluster"))
                // The home box gives up its focus as a map tap does, which hides the search list.
                HomeClickListener(requireActivity() as HomeActivity, 6).onClick(requireView())
                // Returning here skips the slot reset and closeSearch below, which apply only to
                // favourite picks.
                return
            }
        }
        // The slot goes back to NONE before the navigator closes the search.
        favouritesViewModel.getSelectedSlot().value = FavouriteSlot.NONE
        AppHolder.Instance!!.navigator.closeSearch()
    }

    companion object {
        const val ARG_searchType = "ARG_searchType"
        const val ARG_existingCluster = "ARG_existingCluster"
    }
}
