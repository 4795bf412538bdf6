/*
 * Home drawer page listing saved places and a horizontal row of downloadable PDF maps.
 * onCreateView gets three activity-scoped view models, registers LiveData observers and builds
 * both adapters. onResume, onPause and the drawer callbacks add this fragment to or remove it from
 * PdfDownloader's shared listener list, so download results arrive only while the page is active.
 * pendingMap decides which download result opens a PDF or raises an alert. Station selection
 * passes through a one-second debounce before a delayed action opens the route.
 */
package app.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.AutoTransition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvovio.isubway.R;
import com.melvovio.isubway.app.AppActivityHolder;

import java.util.ArrayList;

import config.ConfigManager;
import core.AppHolder;
import drawer.DrawerEvent;
import drawer.DrawerListener;
import drawer.DrawerPosition;
import app.home.ShortcutFavouriteViewModel.FavouriteSlot;
import app.jobs.StationGraph;
import app.subscription.Logger;
import app.routing.MainViewModel;
import app.routing.RoutingViewModel;
import app.interstitial.DispatchTask;
import app.runtime.DispatchRunnable;
import app.util.ScreenUtils;
import app.task.ActionRunnable;
import app.ui.LocalizedStringsManager;

public class HomeFragment extends Fragment implements DrawerListener, MapDownloadListener {
	public TextView actionText;
	public RemoteMapAdapter shortcutAdapter;
	public TextView headerText;
	public RelativeLayout toolbarLayout;
	public ShortcutFavouriteViewModel favoritesViewModel;
	public MainViewModel locationViewModel;
	public RecyclerView resultList;
	public RelativeLayout bottomPanel;
	public ResultsAdapter resultAdapter;
	public final LocalizedStringsManager lock = new LocalizedStringsManager(1);
	/**
	 * Time in ms of the last accepted openAsToStation; starting at 0 means the first call always
	 * passes the one-second check.
	 */
	public long lastOpenTime = 0;
	public static final int DEFAULT_FLAG = 0;
	public RoutingViewModel searchViewModel;
	/**
	 * The map whose download result should be acted on; null when none, and reset to null when the
	 * left drawer closes.
	 */
	public RemoteMapItem pendingMap;
	/**
	 * Created in onCreateView on the calling looper and used to post the delayed station open.
	 */
	public Handler mainHandler;

	/**
	 * Builds the arguments (title, file, analytics tag) for a PdfMapFragment and shows it through
	 * the navigator under the tag "remotePdf", with AutoTransition shared-element transitions. It
	 * is static so it can be called without a fragment instance.
	 */
	public static void openPdf(String title, String pdfUrl, String Analytic) {
		Bundle search = new Bundle();
		search.putString("ARGTitle", title);
		search.putString("ARG_PdfUrl", pdfUrl);
		search.putString("ARGAnalytic", Analytic);
		AppActivityHolder analyticsTracker = AppHolder.Instance.navigator;
		Fragment remotePdfFragment = new PdfMapFragment();
		remotePdfFragment.setSharedElementEnterTransition(new AutoTransition());
		remotePdfFragment.setSharedElementReturnTransition(new AutoTransition());
		remotePdfFragment.setArguments(search);
		// The page animations go by name: Debian's aapt keeps resource type 01 for attributes.
		analyticsTracker.showFragment(remotePdfFragment, DrawerPosition.LEFT, "remotePdf", R.anim.drawer_page_enter, R.anim.drawer_page_exit, R.anim.drawer_page_pop_enter, R.anim.drawer_page_pop_exit, null);
	}

	@Override
	public final void onMapDownloadSuccess(String fileName, String path) {
		Logger.logEvent("r", "onMapDownloadSuccess: " + fileName);
		String eventName = "r";
		StringBuilder message = new StringBuilder("success file [").append(path).append("] expected [");
		String context = this.pendingMap != null ? this.pendingMap.fileName : "null";
		Logger.logEvent(eventName, message.append(context).append("] pdf[").append(fileName).append("]").toString());
		RemoteMapItem groupItem = this.shortcutAdapter.find(fileName);
		// Opening needs all three conditions: the adapter knows the file, a map is pending, and
		// the pending file name equals the downloaded one. A result for some other file is only
		// logged.
		if ((groupItem != null) && (this.pendingMap != null) && (this.pendingMap.fileName.equals(fileName))) {
			Logger.logEvent("r", "onMapDownloadSuccess open [" + groupItem.fileName + "]");
			openPdf(groupItem.title, fileName, groupItem.analytics);
		}
	}

	@Override
	public final void onDrawerClosed(DrawerEvent event) {
		Logger.logEvent("r", "onDrawerClosed");
		// Only the LEFT drawer resets state, and it clears the whole PdfDownloader listener list,
		// not just this fragment's entry.
		if (event == DrawerEvent.LEFT) {
			if (this.getActivity() != null) {
				ScreenUtils.setStatusBarTransparent(this.getActivity().getWindow());
			}
			PdfDownloader.getInstance().listeners.clear();
			this.favoritesViewModel.getEnabledFlag().setValue(Boolean.FALSE);
			this.pendingMap = null;
		}
	}

	@Override
	public final void onDrawerOpened(DrawerEvent event) {
		Logger.logEvent("r", "onDrawerOpened");
		// With no context the fragment is detached, so it returns before touching any view.
		if (this.getContext() == null) {
			return;
		}
		// The location state is reset for either drawer, before the LEFT-only work below.
		this.locationViewModel.locationState.setValue(MainViewModel.LocationState.UNDEFINED);
		if (event == DrawerEvent.LEFT) {
			this.getResources();
			ScreenUtils.setStatusBarTransparent(this.getActivity().getWindow());
			ArrayList interactiveChanges = PdfDownloader.getInstance().listeners;
			// The contains check keeps repeated opens and onResume from registering the fragment
			// twice, which would deliver each download callback twice.
			if (!interactiveChanges.contains(this)) {
				interactiveChanges.add(this);
			}
			this.resultAdapter.refresh(this.getContext());
			this.headerText.setText(this.getContext().getString(2131952296));
			if (this.resultList != null) {
				this.resultList.smoothScrollToPosition(0);
			}
			if (this.shortcutAdapter != null) {
				// An empty shortcut adapter gets its load job scheduled through
				// ConfigManager.whenReady, while a filled one is only rebound.
				if (this.shortcutAdapter.items.size() == 0) {
					ConfigManager.getInstance().whenReady(new DispatchRunnable(this.shortcutAdapter, 5));
				} else {
					this.shortcutAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public final void onMapDownloadFailed(String path) {
		Logger.logEvent("r", "onMapDownloadFailed: " + path);
		String eventName = "r";
		StringBuilder message = new StringBuilder("failure file [").append(path).append("] expected [");
		String context = this.pendingMap != null ? this.pendingMap.fileName : "null";
		Logger.logEvent(eventName, message.append(context).append("] pdf [").append(path).append("]").toString());
		// The failed item may be tapped again.
		RemoteMapItem failedMap = this.shortcutAdapter.find(path);
		if (failedMap != null) {
			failedMap.downloading = false;
		}
		if (this.getActivity() != null) {
			// The alert appears only when the activity is attached, the failed file is the pending
			// one and the navigator's drawer is open; every other path ends at the skip log below.
			if ((this.pendingMap != null) && (this.pendingMap.fileName.equals(path))) {
				AppActivityHolder oldHolder = AppHolder.Instance.navigator;
				if (oldHolder.drawerLayout.isDrawerOpen(oldHolder.drawerGravity)) {
					Logger.logEvent("r", "onMapDownloadFailed alert [" + path + "]");
					new AlertDialog.Builder(this.getActivity()).setTitle(2131952233).setMessage(2131952232).setNegativeButton(android.R.string.ok, null).show();
					return;
				}
			}
		}
		String string2 = "skipping alerting user of failed download";
		Logger.logEvent("r", string2);
	}

	/**
	 * Moves the toolbar below the status bar. The top margin is a fixed dimension plus the status
	 * bar height, for example 16 px + 63 px = 79 px; start and end margins are kept and the bottom
	 * margin is set to 0. It does nothing while the fragment is detached or the height is still
	 * null.
	 */
	public final void adjustTopMargin() {
		if (this.getActivity() != null && this.isAdded() && this.locationViewModel.statusBarHeight().getValue() != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.toolbarLayout.getLayoutParams();
			String eventName = "r";
			StringBuilder message = new StringBuilder("back height = ").append(this.toolbarLayout.getHeight());
			String text = String.valueOf(message);
			Logger.logEvent(eventName, text);
			int startMargin = layoutParams.getMarginStart();
			int top = this.locationViewModel.statusBarHeight().getValue();
			layoutParams.setMargins(startMargin, this.getResources().getDimensionPixelSize(2131166281) + top, layoutParams.getMarginEnd(), 0);
			this.toolbarLayout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Opens the place only if the current StationGraph in routeData contains its station id;
	 * otherwise it shows a short toast formatted with the place's name.
	 */
	public final void selectStation(Place cluster) {
		if (((StationGraph) this.searchViewModel.routeData.getValue()).findStation(cluster.getStationId()) != null) {
			this.openAsToStation(cluster);
			return;
		}
		Toast.makeText(this.getContext(), this.getString(2131951749, cluster.getName()), Toast.LENGTH_SHORT).show();
	}

	/**
	 * With the favourites flag on, it always opens search for the slot. With the flag off, it uses
	 * the stored HOME or WORK favourite: it opens search only when none is set, and otherwise
	 * selects the stored station.
	 */
	public final void openSearch(FavouriteSlot slot) {
		if (this.getContext() == null) {
			return;
		}
		if (this.favoritesViewModel != null) {
			if (this.favoritesViewModel.getEnabledFlag().getValue()) {
				Bundle search = new Bundle();
				search.putSerializable("ARG_searchType", slot);
				AppActivityHolder analyticsTracker = AppHolder.Instance.navigator;
				analyticsTracker.openSearchScreen(search);
			} else {
				Place selected = (slot == FavouriteSlot.HOME ? this.favoritesViewModel.getHomeFavourite(this.getContext()) : this.favoritesViewModel.getWorkFavourite(this.getContext())).getValue();
				if (selected == null) {
					Bundle search = new Bundle();
					search.putSerializable("ARG_searchType", slot);
					AppActivityHolder analyticsTracker = AppHolder.Instance.navigator;
					analyticsTracker.openSearchScreen(search);
				} else {
					selectStation(selected);
				}
			}
		}
	}

	/**
	 * Clears the HOME or WORK favourite by storing null, then rebinds row 0 of the results
	 * adapter; with an empty adapter nothing is notified.
	 */
	public final void clearRecents(FavouriteSlot slot) {
		if (this.getContext() == null) {
			return;
		}
		if (slot == FavouriteSlot.HOME) {
			this.favoritesViewModel.updateHomeFavourite(this.getContext(), null);
		} else {
			this.favoritesViewModel.updateWorkFavourite(this.getContext(), null);
		}
		ResultsAdapter adapter = this.resultAdapter;
		if (adapter.items.size() > 0) {
			adapter.notifyItemChanged(0);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logEvent("r", "onCreate");
		DispatchRunnable runnable = new DispatchRunnable(this, 6);
		// The drawer's events reach this fragment through the navigator's listeners, as the settings'.
		DispatchTask join = new DispatchTask(this, 7);
		// If AppHolder.Instance is not set yet, the jobs are queued in pendingActions instead of
		// running now.
		if (AppHolder.Instance != null) {
			runnable.run();
			join.run();
		} else {
			AppHolder.pendingTasks.add(runnable);
			AppHolder.pendingTasks.add(join);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view models come from the activity, so their state is shared with other fragments of
		// that activity. Observers are tied to getViewLifecycleOwner, so they stop when this view
		// is destroyed, not when the fragment is.
		View rootView = inflater.inflate(2131558697, container, false);
		Logger.logEvent("r", "onCreateView");
		this.mainHandler = new Handler(Looper.myLooper());
		this.locationViewModel = new ViewModelProvider(this.getActivity()).get(MainViewModel.class);
		this.searchViewModel = new ViewModelProvider(this.getActivity()).get(RoutingViewModel.class);
		this.favoritesViewModel = new ViewModelProvider(this.getActivity()).get(ShortcutFavouriteViewModel.class);
		this.searchViewModel.routeData.observe(this.getViewLifecycleOwner(), new LiveDataObserver(this, 3));
		this.favoritesViewModel.getEnabledFlag().observe(this.getViewLifecycleOwner(), new LiveDataObserver(this, 4));
		this.favoritesViewModel.getSelectedSlot().observe(this.getViewLifecycleOwner(), new LiveDataObserver(this, 5));
		MainViewModel viewModel = this.locationViewModel;
		// mapReady is created with FALSE before observe is called, because observing through a
		// null field would throw.
		if (viewModel.mapReady == null) {
			viewModel.mapReady = new MutableLiveData<>(Boolean.FALSE);
		}
		viewModel.mapReady.observe(this.getViewLifecycleOwner(), new LiveDataObserver(this, 0));
		this.actionText = (TextView) rootView.findViewById(2131362864);
		// DEFAULT_FLAG is 0, so the action text toggles the favourites enabled flag.
		this.actionText.setOnClickListener(new FragmentClickListener(this, DEFAULT_FLAG));
		this.toolbarLayout = (RelativeLayout) rootView.findViewById(2131362865);
		this.bottomPanel = (RelativeLayout) rootView.findViewById(2131362741);
		FloatingActionButton cancelNavigationButton = (FloatingActionButton) rootView.findViewById(2131362863);
		cancelNavigationButton.setOnClickListener(new FragmentClickListener(this, 1));
		this.resultList = (RecyclerView) rootView.findViewById(2131362876);
		this.resultList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
		this.resultAdapter = new ResultsAdapter(this.getActivity(), this.favoritesViewModel, this.searchViewModel, this);
		this.resultList.setAdapter(this.resultAdapter);
		View disclaimer = rootView.findViewById(2131362540);
		disclaimer.setOnClickListener(new FragmentClickListener(this, 2));
		TextView disclaimerText = (TextView) rootView.findViewById(2131362542);
		TextView statusText = (TextView) rootView.findViewById(2131362541);
		ConfigManager.getInstance().whenReady(new app.jobs.DispatchRunnable(this, disclaimerText, statusText, 6));
		this.favoritesViewModel.getFavourites(this.getActivity()).observe(this.getViewLifecycleOwner(), new LiveDataObserver(this, 1));
		this.headerText = (TextView) rootView.findViewById(2131362879);
		RecyclerView shortcutList = (RecyclerView) rootView.findViewById(2131362878);
		// Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed, so the shortcuts scroll
		// sideways.
		LinearLayoutManager layoutMan = new LinearLayoutManager(this.getActivity(), 0, false);
		shortcutList.setLayoutManager(layoutMan);
		this.shortcutAdapter = new RemoteMapAdapter(this.getActivity(), this);
		shortcutList.setAdapter(this.shortcutAdapter);
		shortcutList.setOnTouchListener(new SwitchingTouchListener(this, 1));
		ConfigManager.getInstance().whenReady(new DispatchRunnable(this.shortcutAdapter, 5));
		// Applied once now in case the status bar height is already known; the statusBarHeight
		// observer registered next covers later values.
		this.adjustTopMargin();
		this.locationViewModel.statusBarHeight().observe(this.getViewLifecycleOwner(), new LiveDataObserver(this, 2));
		// If the flag is already on when the view is built, the bottom panel starts hidden and
		// moved down by its own height.
		if (this.favoritesViewModel.getEnabledFlag().getValue()) {
			this.bottomPanel.setVisibility(View.GONE);
			this.bottomPanel.setTranslationY(this.bottomPanel.getHeight());
		}
		return rootView;
	}

	@Override
	public final void onPause() {
		super.onPause();
		PdfDownloader drawerListenerProcessor = PdfDownloader.getInstance();
		drawerListenerProcessor.listeners.remove(this);
	}

	@Override
	public final void onResume() {
		super.onResume();
		PdfDownloader drawerListenerProcessor = PdfDownloader.getInstance();
		ArrayList listeners = drawerListenerProcessor.listeners;
		if (!listeners.contains(this)) {
			listeners.add(this);
		}
		this.headerText.setText(this.getContext().getString(2131952296));
	}

	/**
	 * Debounce: a call less than 1000 ms after the last accepted one only logs and returns. For
	 * taps at 5000, 5600 and 6100 ms, the second is dropped and the third passes. An accepted call
	 * resets the route selection and posts ActionRunnable id 4 on mainHandler after 100 ms.
	 */
	public final void openAsToStation(Place station) {
		String string = "openAsToStation";
		Logger.logEvent("r", string);
		long currentTime = System.currentTimeMillis();
		long timeSinceLastOpen = currentTime - this.lastOpenTime;
		if (timeSinceLastOpen < 1000 /* 1 second */) {
			string = "openAsToStation blocking attempt as too many too quickly";
			Logger.logEvent("r", string);
			return;
		}
		// The time is recorded before the null check, so a null station still starts a new
		// one-second window.
		this.lastOpenTime = System.currentTimeMillis();
		if (station != null) {
			this.searchViewModel.resetSelection();
			this.mainHandler.postDelayed(new ActionRunnable(4, this, station), 100);
		}
	}
}
