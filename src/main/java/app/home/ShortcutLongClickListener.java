/*
 * Long-press handler for the home and work shortcut rows: id 0 clears the HOME favourite and any
 * other id clears WORK, both through HomeFragment.clearRecents.
 */
package app.home;

import android.view.View;

import app.home.ShortcutFavouriteViewModel.FavouriteSlot;

public final class ShortcutLongClickListener implements View.OnLongClickListener {
	public final int clickId;
	public final ResultsAdapter adapter;

	public ShortcutLongClickListener(ResultsAdapter adapter, int clickId) {
		this.clickId = clickId;
		this.adapter = adapter;
	}

	/**
	 * Returning true marks the long press as consumed, so no ordinary click is dispatched after
	 * it.
	 */
	@Override
	public final boolean onLongClick(View view) {
		ResultsAdapter resultsAdapter = this.adapter;
		switch (this.clickId) {
			case 0:
				resultsAdapter.homeFragment.clearRecents(FavouriteSlot.HOME);
				return true;
			default:
				resultsAdapter.homeFragment.clearRecents(FavouriteSlot.WORK);
				return true;
		}
	}
}
