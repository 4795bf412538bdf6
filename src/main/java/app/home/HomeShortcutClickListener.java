/*
 * Click handler for the home-list shortcut rows. Ids 0 and 1 go through HomeFragment.openSearch
 * for the HOME and WORK slots, which may select a stored station instead of searching. Any other
 * id opens the search screen directly for a SHORTCUT slot with no existing place id.
 */
package app.home;

import android.os.Bundle;
import android.view.View;

import core.AppHolder;
import app.home.ShortcutFavouriteViewModel.FavouriteSlot;

public final class HomeShortcutClickListener implements View.OnClickListener {
	public final int clickId;
	public final ResultsAdapter adapter;

	public HomeShortcutClickListener(ResultsAdapter adapter, int clickId) {
		this.clickId = clickId;
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		ResultsAdapter resultsAdapter = this.adapter;
		switch (this.clickId) {
			case 0:
				resultsAdapter.homeFragment.openSearch(FavouriteSlot.HOME);
				return;
			case 1:
				resultsAdapter.homeFragment.openSearch(FavouriteSlot.WORK);
				return;
			default:
				Bundle search = new Bundle();
				search.putSerializable("ARG_searchType", FavouriteSlot.SHORTCUT);
				AppHolder.Instance.navigator.openSearchScreen(search);
				return;
		}
	}
}
