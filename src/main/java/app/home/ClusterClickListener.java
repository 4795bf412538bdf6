/*
 * Handles taps on a saved-place row of the home results list, choosing the action from the clickId
 * fixed at construction. Id 0 deletes the place from the stored favourites map, publishes and
 * saves the new map, then removes its row from the fragment's results adapter. Any other id logs
 * the tap, then either opens the search screen for this place when the favourites enabled flag is
 * on, or hands the place to HomeFragment.selectStation.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import core.AppHolder;
import app.home.ShortcutFavouriteViewModel.FavouriteSlot;
import app.subscription.Logger;

public final class ClusterClickListener implements View.OnClickListener {
	public final int clickId;
	public final ResultsAdapter adapter;
	public final Place cluster;

	public ClusterClickListener(ResultsAdapter adapter, Place cluster, int clickId) {
		this.clickId = clickId;
		this.adapter = adapter;
		this.cluster = cluster;
	}

	@Override
	public final void onClick(View view) {
		Place cluster = this.cluster;
		ResultsAdapter resultsAdapter = this.adapter;
		switch (this.clickId) {
			case 0:
				HomeFragment homeFragment = resultsAdapter.homeFragment;
				if (homeFragment.getContext() != null) {
					ShortcutFavouriteViewModel viewModel = homeFragment.favoritesViewModel;
					Context context = homeFragment.getContext();
					HashMap favourites = Place.loadFavourites(context);
					// The place id is both the key in the favourites map and the value used to
					// find the place's row in the adapter.
					String clusterKey = cluster.getId();
					favourites.remove(clusterKey);
					// postValue hands the map to the LiveData's observers on the main thread;
					// saving it afterwards keeps the stored copy in step with what observers see.
					viewModel.getFavourites(context).postValue(favourites);
					Place.saveFavourites(context, favourites);
					ResultsAdapter adapter = homeFragment.resultAdapter;
					int clusterPosition = 0;
					int i = 0;
					// Linear scan that stops at the first Place whose id matches; rows of other
					// ListItem kinds are passed over.
					while (i < adapter.items.size()) {
						ListItem listItem = adapter.items.get(i);
						if ((listItem instanceof Place) && ((Place) listItem).getId().equals(clusterKey)) {
							clusterPosition = i;
							break;
						}
						i++;
					}
					if (clusterPosition > 0) {
						adapter.items.remove(clusterPosition);
						adapter.notifyItemRemoved(clusterPosition);
					}
				}
				return;
			default:
				HomeFragment homeFragment2 = resultsAdapter.homeFragment;
				StringBuilder message = new StringBuilder("onClickedShortcuts [").append(cluster).append("]");
				Logger.logEvent("r", message.toString());
				if (homeFragment2.favoritesViewModel.getEnabledFlag().getValue()) {
					Bundle search = new Bundle();
					search.putSerializable("ARG_searchType", FavouriteSlot.SHORTCUT);
					// The search screen receives both the SHORTCUT slot and this place's id,
					// unlike the bare SHORTCUT search in HomeShortcutClickListener.
					search.putString("ARG_existingCluster", cluster.getId());
					AppHolder.Instance.navigator.openSearchScreen(search);
					return;
				}
				homeFragment2.selectStation(cluster);
				return;
		}
	}
}
