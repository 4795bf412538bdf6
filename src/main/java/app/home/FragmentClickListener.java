/*
 * Click handler for HomeFragment's own controls, with behaviour chosen by clickId. Id 0 flips the
 * favourites enabled flag, and id 1 clears it and closes the navigator's drawer if that drawer is
 * open. Any other id calls LocationRequester.showSunset with the status and navigation bar heights
 * from MainViewModel. HomeFragment.onCreateView attaches ids 0, 1 and 2 to the action text, the
 * cancel button and the disclaimer view.
 */
package app.home;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.melvovio.isubway.app.AppActivityHolder;

import core.AppHolder;
import location.LocationRequester;

public final class FragmentClickListener implements View.OnClickListener {
	public final int clickId;
	public final HomeFragment fragment;

	public FragmentClickListener(HomeFragment fragment, int clickId) {
		this.clickId = clickId;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		HomeFragment homeFragment = this.fragment;
		switch (this.clickId) {
			case 0:
				// Writes the negation of the current value, so each tap flips the flag; the
				// fragment's observers on this LiveData then react to the new value.
				homeFragment.favoritesViewModel.getEnabledFlag().setValue(!homeFragment.favoritesViewModel.getEnabledFlag().getValue().booleanValue());
				return;
			case 1:
				homeFragment.favoritesViewModel.getEnabledFlag().setValue(Boolean.FALSE);
				AppActivityHolder analyticsTracker = AppHolder.Instance.navigator;
				DrawerLayout drawerLayout = analyticsTracker.drawerLayout;
				// The drawer layout may be null; the close and the hiding of search happen only
				// when it exists and is open on drawerGravity, and otherwise clearing the flag is
				// the only effect.
				if (drawerLayout != null && drawerLayout.isDrawerOpen(analyticsTracker.drawerGravity)) {
					analyticsTracker.setLeftDrawerActive(false);
					analyticsTracker.drawerLayout.closeDrawer(analyticsTracker.drawerGravity);
					analyticsTracker.setSearchVisible(false);
					return;
				}
				return;
			default:
				// [a read of AppSettings.clickTracker, unused, is in leftout/app/home/FragmentClickListener.java]
				LocationRequester.getInstance().showSunset(homeFragment.getActivity(), homeFragment.locationViewModel.statusBarHeight().getValue(), homeFragment.locationViewModel.navigationBarHeight().getValue(), "toast");
				return;
		}
	}
}
