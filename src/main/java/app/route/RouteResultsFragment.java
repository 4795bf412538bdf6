/*
 * Drives the route-results bottom sheet: it binds its views, reads activity-scoped view models for
 * the sheet, the routing data and the time picker, and shows a loading shimmer, a computed route
 * or a failure panel. onCreateView binds the views. Once the station network is loaded,
 * bindViewModels registers observers and calls startLoading. startLoading shows placeholder text,
 * then either asks the routing view model for an online route (passing the picked leave or arrive
 * time) or runs an offline calculation on a background executor. When a route result exists,
 * updateRouteTitleText builds the from/to title and refreshRouteSpecificViews fills in the
 * changes, duration, list and schematic; updatePeekHeight resizes the sheet whenever the header
 * may have changed.
 */
package app.route;

import android.animation.LayoutTransition;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.RouteProviderConfig;
import core.AppHolder;
import app.jobs.ServiceInfo;
import app.jobs.Station;
import app.jobs.StationGraph;
import app.subscription.Logger;
import app.perf.Performance;
import app.routing.MainViewModel;
import app.routing.RoutingViewModel;
import app.search.Endpoint;
import app.search.JourneyLeg;
import app.search.Route;
import app.text.StringHelpers;
import util.PairResult;
import app.ui.ColorResolver;
import app.util.ScreenUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.perf.metrics.Trace;
import com.melvovio.isubway.R;
import com.melvovio.isubway.routing.HorizontalRouteSchematicView;
import com.melvovio.isubway.routing.RouteListAdapter;
import com.melvovio.isubway.routing.SchematicView;
import com.melvovio.view.BottomSheetBehaviour;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for showing route results
 */
public class RouteResultsFragment extends Fragment {

    /**
     * Used as the lower bound for the displayed change count and as the value compared with the
     * minute remainder when formatting durations.
     */
    public static final int ZERO_VALUE = 0;

    /**
     * The three view models come from the activity's ViewModelProvider, so their LiveData and
     * fields outlive this fragment's view and are shared with anything else in the activity that
     * obtains them.
     */
    public MainViewModel sheetViewModel;
    public RoutingViewModel routeViewModel;
    public TimePickerViewModel timePickerViewModel;

    /**
     * The adapter is attached in bindViewModels, which runs only after the station network has
     * been loaded.
     */
    public RecyclerView resultsList;
    /**
     * The adapter's items list, row view factory, stop repository, icon source and route are all
     * set from this fragment.
     */
    public RouteListAdapter routeAdapter;

    public TextView routeText;
    public TextView changesText;
    public TextView durationText;
    public TextView departureTimeText;
    public TextView arrivalTimeText;
    public HorizontalRouteSchematicView schematicView;

    public ConstraintLayout timePickerPanel;
    public TextView leaveTimeText;
    public TextView arriveTimeText;
    public ImageView swapTimesImage;

    public ImageButton swapButton;
    public ShimmerFrameLayout loadingShimmer;

    /**
     * Its LayoutTransition is removed for sheet state 3 and recreated for states 6 and 4 in
     * onSheetStateChange.
     */
    public ViewGroup sheetContainer;

    // Include for offline message content
    public LinearLayout offlineLayout;
    public TextView retryText;

    // Include for failure message content
    public LinearLayout failureLayout;
    public TextView failureTitleText;
    public TextView failureMessageText;
    public ImageView failureIcon;

    public View routeDivider;

    /**
     * The click listeners are single final instances, so updateTimePickerUi and startLoading can
     * attach and detach the same objects repeatedly.
     */
    public final ObserverCallback leaveTimeClickListener = new ObserverCallback(this);

    public final CardClickListener arriveTimeClickListener = new CardClickListener(this);

    public final RouteClickListener swapClickListener = new RouteClickListener(this, 0);

    /**
     * Kept as a field, unlike the other observers, so updateRoute can remove it from routeData
     * before deciding whether to observe again.
     */
    public final RouteResultsObserver routeObserver = new RouteResultsObserver(this, 8);

    /**
     * Receive changes to the sheet's expanded state and determine if the loading view should be hidden
     * @param sheetExpandedRatio The fraction of collapsed expansion. 1f is fully expanded while 0f is fully
     *                           collapsed.
     */
    public final void onSheetSlide(float sheetExpandedRatio){
        // Above 0.9 the shimmer is hidden, otherwise it is shown and the list jumps back to its
        // first row. Both branches are skipped while the sheet state is 1, so in that state the
        // shimmer visibility is left as it was.
        if(sheetExpandedRatio > 0.9f && sheetViewModel.sheetStateLiveData().getValue() != 1){
            // User is expanding so hide the loading view
            loadingShimmer.setVisibility(View.GONE);
        }else if(sheetViewModel.sheetStateLiveData().getValue() != 1){
            // User has collapsed so show the loading view
            loadingShimmer.setVisibility(View.VISIBLE);
            resultsList.scrollToPosition(0);
        }
    }

    public final void onSheetStateChange(float sheetExpandedRatio){
        // The argument is compared with whole-number codes (3, then 6 or 4). Any other value only
        // refreshes the system bars for the activity window.
        if(sheetExpandedRatio == 3.0f){
            // Expanded: remove the layout transition
            sheetContainer.setLayoutTransition(null);
            getResources();
            ScreenUtils.updateSystemBars(getActivity().getWindow());
        }else{
            if(sheetExpandedRatio == 6.0f || sheetExpandedRatio == 4.0f){
                // Half expanded or collapsed: restore the layout transition
                LayoutTransition transition = new LayoutTransition();
                // A new LayoutTransition is created each time so that child changes in the
                // container animate again after the transition was removed for state 3.
                sheetContainer.setLayoutTransition(transition);
            }

            ScreenUtils.updateSystemBars(getActivity().getWindow());
        }
    }

    /**
     * Inflates the route results layout, binds its views and the view models.
     * @param inflater Layout inflater for the view
     * @param container Parent view that the fragment's UI should be attached to
     * @param savedInstanceState reconstruct state from here
     * @return Returns the view for this fragment
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_route_results, container, false);
        Logger.info("P", "onCreateView");

        // Scoped to the activity rather than the fragment, so values set elsewhere in the
        // activity, such as sheet height, selection and picked time, are visible here.
        sheetViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        routeViewModel = new ViewModelProvider(getActivity()).get(RoutingViewModel.class);
        timePickerViewModel = new ViewModelProvider(getActivity()).get(TimePickerViewModel.class);

        sheetContainer = (ViewGroup)root.findViewById(R.id.container);

        offlineLayout = (LinearLayout)root.findViewById(R.id.l_offline);
        // INVISIBLE rather than GONE keeps the panel's space in the layout; updatePeekHeight
        // checks for VISIBLE to decide whether the failure layout's height is counted.
        offlineLayout.setVisibility(View.INVISIBLE);
        failureLayout = root.findViewById(R.id.llFailure);
        failureTitleText = root.findViewById(R.id.tvFailureTitle);
        failureMessageText = root.findViewById(R.id.tvFailureDescription);
        failureIcon = root.findViewById(R.id.ivFailureIcon);
        retryText = (TextView)root.findViewById(R.id.tv_retry_description);
        retryText.setOnClickListener(new RouteResultsClickListener(this, 0));

        timePickerPanel = root.findViewById(R.id.time_picker_container);
        leaveTimeText = root.findViewById(R.id.leave_time);
        arriveTimeText = root.findViewById(R.id.arrive_time);
        swapTimesImage = root.findViewById(R.id.swap_time_image_view);

        StationGraph network = (StationGraph)routeViewModel.routeData.getValue();

        if(!RouteProviderConfig.isTimePickerEnabled()){
            timePickerPanel.setVisibility(View.GONE);
        }else{
            // The refresh LiveData lives on the activity-scoped view model and is created with
            // FALSE only if it does not already exist, so a recreated view reuses the existing
            // instance and its value.
            if(timePickerViewModel.refreshLiveData == null){
                timePickerViewModel.refreshLiveData = new MutableLiveData<>(Boolean.FALSE);
            }
            // Every observer here uses the view lifecycle owner, so it is dropped when this view
            // is destroyed and never updates views from an older inflation.
            timePickerViewModel.refreshLiveData.observe(getViewLifecycleOwner(), new RouteResultsObserver(this, 3));
            swapTimesImage.setOnClickListener(new RouteResultsClickListener(this, 1));
            if(ScreenUtils.isRtl()){
                // Mirrors the swap-time icon horizontally for right-to-left layouts; swapButton
                // gets the same treatment further down.
                swapTimesImage.setScaleX(-1);
            }
            routeViewModel.getRouteResult().observe(getViewLifecycleOwner(), new RouteResultsObserver(this, 4));
            timePickerViewModel.displayTextLiveData().observe(getViewLifecycleOwner(), new RouteResultsObserver(this, 5));
            timePickerViewModel.timeTextLiveData().observe(getViewLifecycleOwner(), new RouteResultsObserver(this, 6));
            // Fills the display and time LiveData straight away. The observers registered above
            // receive those values once the view lifecycle becomes active.
            updateTimeStrings();
        }


        departureTimeText = (TextView) root.findViewById(R.id.tv_TopLeftText);
        arrivalTimeText = (TextView) root.findViewById(R.id.tv_TopRightText);
        routeText = (TextView) root.findViewById(R.id.tv_title);
        loadingShimmer = (ShimmerFrameLayout) root.findViewById(R.id.shimmer_view_container);
        swapButton = (ImageButton)root.findViewById(R.id.swap_button);
        if(ScreenUtils.isRtl()){
            swapButton.setScaleX(-1);
        }
        schematicView = root.findViewById(R.id.schematic_view);
        changesText = (TextView)root.findViewById(R.id.tv_bottom_left_text);
        durationText = (TextView)root.findViewById(R.id.tv_bottom_right_text);
        routeDivider = root.findViewById(R.id.divider_route);
        resultsList = (RecyclerView)root.findViewById(R.id.rv_route_results);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        resultsList.setHasFixedSize(true);
        resultsList.setItemAnimator(new DefaultItemAnimator());
        ((BottomSheetBehaviour) AppHolder.Instance.navigator.routeSheet).nestedScrollAllowed = true;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        resultsList.setLayoutManager(layoutManager);

        routeAdapter = new RouteListAdapter();
        routeAdapter.items = new ArrayList<>();
        routeAdapter.rowViewFactory = this;

        // set adapter
        if(routeViewModel.routeData.getValue() != null){
            // With the network already cached in the view model, observers and the first load
            // start right away. Otherwise observer code 7 is registered and loadNetwork is
            // started.
            bindViewModels();
        }else{
            // wait for the network data to load
            routeViewModel.routeData.observe(getViewLifecycleOwner(), new RouteResultsObserver(this, 7));
            routeViewModel.loadNetwork(getContext());
        }
        // Runs before the first layout pass, so view heights are still 0 here; updatePeekHeight
        // then takes its fallback path and waits for a global layout.
        updatePeekHeight();

        return root;
    }

    public final void updateTimePickerUi(){
        String leaveString = timePickerViewModel.displayTextLiveData().getValue();
        String arriveString = timePickerViewModel.timeTextLiveData().getValue();

        Logger.info("P", "updateTimePickerUi ["+ leaveString +"] [" + arriveString +"]");

        // An empty leave string hides the leave row completely, while the arrive row below is
        // always shown.
        if(leaveString.length() > 0){
            String text = getString(R.string.leave_now, leaveString);
            SpannableStringBuilder titleText = new SpannableStringBuilder(text);

            // Separator
            int textStartIndex = text.indexOf(leaveString);

            // The span covers exactly the inserted time. For a formatted text "Leave 10:30" with
            // leaveString "10:30", indexOf gives 6 and both spans run from 6 to 11. If the same
            // characters appeared earlier in the resource text, that earlier match would be styled
            // instead.
            titleText.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(leaveString), textStartIndex + leaveString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setSpan(new ForegroundColorSpan(ColorResolver.getColorFromView(leaveTimeText, R.attr.colorPrimary)), text.indexOf(leaveString), textStartIndex + leaveString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            leaveTimeText.setVisibility(View.VISIBLE);
            // The base text colour is background_primary; only the time span overrides it with
            // colorPrimary.
            leaveTimeText.setTextColor(getResources().getColor(R.color.background_primary, getActivity().getTheme()));
            leaveTimeText.setText(titleText);
        }else{
            leaveTimeText.setVisibility(View.GONE);
        }

        String arriveText = getString(R.string.arrive_by, arriveString);
        SpannableStringBuilder titleText = new SpannableStringBuilder(arriveText);

        // Separator
        int textStartIndex = arriveText.indexOf(arriveString);

        // Same styling as the leave row, applied to the first occurrence of the arrive string
        // inside the arrive_by text.
        titleText.setSpan(new StyleSpan(Typeface.BOLD), arriveText.indexOf(arriveString), textStartIndex + arriveString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setSpan(new ForegroundColorSpan(ColorResolver.getColorFromView(arriveTimeText, R.attr.colorPrimary)), arriveText.indexOf(arriveString), textStartIndex + arriveString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        arriveTimeText.setVisibility(View.VISIBLE);
        arriveTimeText.setTextColor(getResources().getColor(R.color.background_primary, getActivity().getTheme()));
        arriveTimeText.setText(titleText);
        // With an empty arrive string both rows lose their click listeners, so neither row opens
        // the picker. Otherwise the shared listener instances are attached again.
        if(arriveString.length() == 0){
            leaveTimeText.setOnClickListener(null);
            arriveTimeText.setOnClickListener(null);
        }else{
            leaveTimeText.setOnClickListener(leaveTimeClickListener);
            arriveTimeText.setOnClickListener(arriveTimeClickListener);
        }
    }

    public final void updateTimeStrings(){
        Logger.info("P", "updateTimeStringsOnPickerUpdate");
        // A null pair, or mode NOW, sends control to the final branch, which shows the "now" text.
        PairResult pair = timePickerViewModel.pickedTimePairLiveData().getValue();
        Logger.info("P", "updateTimeStringsOnPickerUpdate pair["+ pair +"]");
        Logger.info("P", "updateTimeStringsOnPickerUpdate type["+ timePickerViewModel.modeSelectionLiveData().getValue() +"]");

        if(timePickerViewModel.modeSelectionLiveData().getValue() != TimePickerViewModel.TimeMode.NOW && pair != null){
            // Returns without touching any LiveData when the fragment has no context, since the
            // formatting below needs one.
            if(getContext() == null){
                return;
            }
            Date date = timePickerViewModel.pickedDateLiveData().getValue();
            Calendar pickedCalendar = Calendar.getInstance();
            if(date != null){
                pickedCalendar.setTime(date);
            }
            // Only the time is shown when the picked date is today (or none was picked); another
            // day shows the day with the time.
            if(TimePickerViewModel.daysBetween(Calendar.getInstance(), pickedCalendar) == 0){
                {
                    // In the same-day case only the formatted time is shown, without any day
                    // label.
                    String timeText = timePickerViewModel.formatTimeToDisplay(getContext());
                    Logger.info("P", "updateTimeStringsOnPickerUpdate timeText ["+ timeText +"]");
                    // An empty time switches the mode to NOW and calls this method again. On that
                    // second call the mode check fails, so it ends in the "now" branch and
                    // recurses only once.
                    if(timeText.length() == 0){
                        // No time text - reset to Now
                        timePickerViewModel.modeSelectionLiveData().setValue(TimePickerViewModel.TimeMode.NOW);
                        Logger.info("P", "updateTimeStringsOnPickerUpdate reset to now (date available)");
                        updateTimeStrings();
                        return;
                    }

                    // LEAVE mode writes to displayTextLiveData and every other non-NOW mode writes
                    // to timeTextLiveData. updateTimePickerUi reads these as the leave and arrive
                    // strings respectively.
                    if(timePickerViewModel.modeSelectionLiveData().getValue() == TimePickerViewModel.TimeMode.LEAVE){
                        timePickerViewModel.displayTextLiveData().setValue(timeText);
                    }else{
                        timePickerViewModel.timeTextLiveData().setValue(timeText);
                    }
                }
            }else{
                // For another day, the day label and time are combined through depart_at_date
                // before the empty-time check; that combined string is simply discarded if the
                // time turns out to be empty.
                String displayDateString = TimePickerViewModel.formatDayLabel(getContext(), timePickerViewModel.pickedDateLiveData().getValue(), true);
                String timeText = timePickerViewModel.formatTimeToDisplay(getContext());
                displayDateString = getString(R.string.depart_at_date, timeText, displayDateString);
                if(timeText.length() == 0){
                    // No time text - reset to Now
                    timePickerViewModel.modeSelectionLiveData().setValue(TimePickerViewModel.TimeMode.NOW);
                    Logger.info("P", "updateTimeStringsOnPickerUpdate reset to now (no date)");
                    updateTimeStrings();
                    return;
                }
                if(timePickerViewModel.modeSelectionLiveData().getValue() == TimePickerViewModel.TimeMode.LEAVE){
                    timePickerViewModel.displayTextLiveData().setValue(displayDateString);
                }else{
                    timePickerViewModel.timeTextLiveData().setValue(displayDateString);
                }
            }
        }else{
            // It is now
            Logger.info("P", "updateTimeStringsOnPickerUpdate now");
            // Only displayTextLiveData is set here; timeTextLiveData keeps whatever value it
            // already had.
            String nowText = getString(R.string.time_now);
            timePickerViewModel.displayTextLiveData().setValue(nowText);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        Logger.info("P", "onResume active["+ sheetViewModel.activeFragment().getValue() +"]");
        if(getContext() == null){
            return;
        }

        // Calling equals on the literal tolerates a null active-fragment value. Peek height and
        // route updates run only while this sheet is the active one.
        if("route".equals(sheetViewModel.activeFragment().getValue())){
            updatePeekHeight();

            updateRoute();
        }
    }

    public final void bindViewModels(){
        // The adapter receives the network even if it is null; the walking-service scan runs only
        // for a loaded graph.
        StationGraph stationGraph = (StationGraph)routeViewModel.routeData.getValue();

        routeAdapter.stopRepository = stationGraph;
        if(stationGraph != null){
            for(ServiceInfo info : stationGraph.services){
                if(info.isWalking()){
                    // Every walking service in the graph is passed to
                    // SchematicView.setWalkingLineInfo, in service order.
                    SchematicView.setWalkingLineInfo(info);
                }
            }
        }

        routeAdapter.lineIconSource = routeViewModel.getRouteOptions();
        resultsList.setAdapter(routeAdapter);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)resultsList.getLayoutParams();
        // Replaces only the list's bottom margin, keeping the other three, with the int unboxed
        // from the sheet view model.
        params.setMargins(params.leftMargin,params.topMargin,params.rightMargin, sheetViewModel.bottomMarginLiveData().getValue());
        resultsList.setLayoutParams(params);

        // Observers with codes 0, 1 and 2 follow the half-expanded flag, the sheet state and the
        // route points for the lifetime of this view.
        sheetViewModel.halfExpandedLiveData().observe(getViewLifecycleOwner(), new RouteResultsObserver(this, 0));

        sheetViewModel.sheetStateLiveData().observe(getViewLifecycleOwner(), new RouteResultsObserver(this, 1));

        routeViewModel.getPoints().observe(getViewLifecycleOwner(), new RouteResultsObserver(this, 2));

        // Loading starts only after the adapter and observers are in place.
        startLoading();
    }

    public final void applyRoutePreference(JourneyLeg iconSet, Boolean openAtFinalPage){
        // The preference is both stored on the routing view model and forwarded to the navigator,
        // so the two hold the same values.
        routeViewModel.cachedOptions = iconSet;
        routeViewModel.routeDataUnused = openAtFinalPage;
        AppHolder.Instance.navigator.setRoutePreference(iconSet, openAtFinalPage);
    }

    public final void startLoading() {
        Logger.info("P", "startLoading");
        Logger.debug("P", "startLoading");
        // The shimmer is made visible unless the sheet state is 3, but startShimmer is called in
        // every case.
        if(loadingShimmer.getVisibility() != View.VISIBLE && sheetViewModel.sheetStateLiveData().getValue() != 3){
            loadingShimmer.setVisibility(View.VISIBLE);
        }
        loadingShimmer.startShimmer();
        offlineLayout.setVisibility(View.INVISIBLE);

        // The placeholder text, rounded_text background and placeholder colour stay until
        // refreshRouteSpecificViews clears the backgrounds and writes real values.
        changesText.setText("X changes");
        durationText.setText("XX mins");

        changesText.setBackground(getResources().getDrawable(R.drawable.rounded_text, getActivity().getTheme()));
        durationText.setBackground(getResources().getDrawable(R.drawable.rounded_text, getActivity().getTheme()));

        changesText.setTextColor(getResources().getColor(R.color.text_placeholder, getActivity().getTheme()));
        durationText.setTextColor(getResources().getColor(R.color.text_placeholder, getActivity().getTheme()));

        // The title can be built now because it needs only the selection and the network, not the
        // route result.
        updateRouteTitleText();

        StationGraph stationGraph = (StationGraph)routeViewModel.routeData.getValue();
        // The offline-only configuration skips every online step below, including the time-picker
        // handling, and loadOfflineResults forces mode NOW.
        if(!RouteProviderConfig.isOnlineEnabled()){
            // skip the network request and show offline only
            Logger.info("P", "startLoading offline only");
            Logger.debug("P", "startLoading offline only");
            loadOfflineResults();
        }else{
            Logger.info("P", "startLoading online enabled");
            // If the user is online the route is requested from the web, with the picked time when the
            // time picker is enabled. Otherwise offline results are shown.
            StationGraph onlineStationGraph = (StationGraph)routeViewModel.routeData.getValue();
            // Listeners are attached again here because updateTimePickerUi may have removed them
            // after an empty arrive string; that method then applies the same rule once more.
            if(RouteProviderConfig.isTimePickerEnabled()){
                leaveTimeText.setOnClickListener(leaveTimeClickListener);
                arriveTimeText.setOnClickListener(arriveTimeClickListener);
                updateTimePickerUi();
            }
            updatePeekHeight();
            // Refresh the route results states
            Logger.info("P", "getOnlineResults");
            Logger.debug("P", "getOnlineResults");

            // The online check and the request both need the activity, so a detached fragment
            // stops here without loading anything.
            if(getActivity() == null){
                return;
            }
            if(ScreenUtils.isOnline(getActivity())){
                // user is online, so try the online route result
                final StationGraph stationGraph2 = (StationGraph)routeViewModel.routeData.getValue();
                if(RouteProviderConfig.isTimePickerEnabled()){
                    Logger.info("P", "getOnlineResults with time");
                    timePickerPanel.setVisibility(View.VISIBLE);

                    // Reset the picked date and time if they are in the past
                    Logger.info("i0", "checkTimeValid");
                    Calendar now = Calendar.getInstance();
                    if(timePickerViewModel.pickedDateLiveData().getValue() != null){
                        Calendar picked = Calendar.getInstance();
                        picked.setTime(timePickerViewModel.pickedDateLiveData().getValue());
                        Logger.info("i0", "checkTimeValid time dates[" + now.get(Calendar.DATE) + "] [" + picked.get(Calendar.DATE) + "]");
                        // When daysBetween(picked, now) is positive, the picked date is replaced
                        // with today and adjustPickedTimeToNow runs.
                        if(TimePickerViewModel.daysBetween(picked, now) > 0){
                            Logger.info("i0", "checkTimeValid date isn't");
                            Logger.info("i0", "resetPickedDate");
                            Calendar today = Calendar.getInstance();
                            timePickerViewModel.pickedDateLiveData().setValue(today.getTime());
                            timePickerViewModel.adjustPickedTimeToNow();
                        }
                        // adjustPickedTimeToNow itself compares the picked hour and minute with now.
                        if(TimePickerViewModel.daysBetween(picked, now) == 0 && timePickerViewModel.pickedTimePairLiveData().getValue() != null){
                            Logger.info("i0", "checkTimeValid time isn't");
                            timePickerViewModel.adjustPickedTimeToNow();
                        }
                    }

                    // Mode LEAVE sends "stime", ARRIVE sends "etime" and any other mode sends
                    // null. The date string is sent only when both a formatted time and a picked
                    // date exist. Refreshable is built with code 1 here and with code 0 on the
                    // untimed path.
                    routeViewModel.requestOnlineRoute(getActivity(), timePickerViewModel.modeSelectionLiveData().getValue() == TimePickerViewModel.TimeMode.LEAVE ? "stime" : (timePickerViewModel.modeSelectionLiveData().getValue() == TimePickerViewModel.TimeMode.ARRIVE ? "etime" : null), timePickerViewModel.formatPickedTime(), timePickerViewModel.formatPickedTime() != null && timePickerViewModel.pickedDateLiveData().getValue() != null ? getRequestDate(timePickerViewModel.pickedDateLiveData().getValue()): null, new Refreshable(this, 1));
                }else{
                    Logger.info("P", "getOnlineResults without time");
                    Logger.info("b", "getOnlineRoute");
                    routeViewModel.requestOnlineRoute(getActivity(), null, null, null, new Refreshable(this, 0));
                }
            }else{
                // Failure, so show the offline results
                Logger.info("P", "getOnlineResults but user is offline, so show an offline result");
                // With no connection the offline calculation is used, even though online routing
                // is enabled.
                loadOfflineResults();
            }
        }
    }

    private String getRequestDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so day 5 of
        // month index 2 gives "5/3/" followed by the year.
        String result = calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
        Logger.info("i0", "getRequestDate [" + result + "]");
        return result;
    }

    public final void loadOfflineResults(){
        Logger.info("P", "getOfflineResults");
        Logger.debug("P", "getOfflineResults");

        // Offline routes do not use the picked time, so the mode is forced to NOW before
        // calculating.
        timePickerViewModel.modeSelectionLiveData().setValue(TimePickerViewModel.TimeMode.NOW);

        // Calculate the route offline on a background thread
        Trace trace = Performance.startTrace("calculateOfflineRoute");
        Logger.info("b", "calculateOfflineRoute");
        if(routeViewModel.getSelection().getValue().getFrom() != null && routeViewModel.getSelection().getValue().getTo() != null){
            Logger.debug("b", "calculateOfflineRoute");
            // Each call creates its own single-thread executor, and RouteRunnable does the route
            // work with the routing view model off the main thread. The trace stops right after
            // the task is handed over, so it covers the submission rather than the calculation.
            Executor executor = Executors.newSingleThreadExecutor();
            new Handler(Looper.getMainLooper());
            executor.execute(new RouteRunnable(routeViewModel, 14));
            trace.stop();
        }else{
            Logger.info("b", "calculateOfflineRoute cannot calculate a route when there is not a to and from station");
            trace.stop();
        }
    }

    /**
     * Adjust the half expanded ratio and the peek height of the sheet to fit the route header.
     */
    public final void updatePeekHeight(){
        Logger.info("P", "adjustHalfExpandedSize");
        if(getContext() != null){
            // Without a positive maximum height the ratio update is skipped, and only the peek
            // height below is set.
            int maxSheetHeight = sheetViewModel.sheetMaxHeightLiveData().getValue();
            if(maxSheetHeight > 0){
                // Base header height is 4dp plus the route text, the shimmer and two default
                // margins. For example, 12px for 4dp, text 60, shimmer 200 and margins of 48 each
                // give 368.
                int wanted = (int) (ScreenUtils.dpToPx(4.0f) + (routeText.getHeight() + loadingShimmer.getHeight() + getResources().getDimensionPixelSize(R.dimen.default_margin) + getResources().getDimensionPixelSize(R.dimen.default_margin)));

                StationGraph stationGraph = (StationGraph)routeViewModel.routeData.getValue();
                if(RouteProviderConfig.isTimePickerEnabled()){
                    // add time picker height
                    wanted += timePickerPanel.getHeight();
                }
                // When the offline panel is visible, the failure layout takes the shimmer's place
                // in the sum; otherwise 39dp is added for the bottom row.
                if(offlineLayout.getVisibility() == View.VISIBLE){
                    wanted -= loadingShimmer.getHeight();
                    wanted += failureLayout.getHeight();
                }else{
                    // Slight differences when showing bottom row
                    wanted = (int) (ScreenUtils.dpToPx(39.0f) + wanted);
                }

                Logger.info("P", "adjustHalfExpandedSize wanted[" + wanted + "] routeText[" + routeText.getHeight() + "] shimmerFrameLayout["+ loadingShimmer.getHeight() + "] timePickerPanel["+ timePickerPanel.getHeight() +"] failureTextContent[" +failureLayout.getHeight() +"]");
                // Both guards keep the ratio from being built on unmeasured views. For example,
                // wanted 368 over a maximum of 2000 gives 0.184, which is accepted because it lies
                // strictly between 0 and 1.
                if(wanted > 0 && routeText.getHeight() > 0){
                    float wantedRatio = ((float)wanted / maxSheetHeight);
                    if(wantedRatio > 0 && wantedRatio < 1) {
                        Logger.info("P", "adjustHalfExpandedSize wantedratio[" + wantedRatio + "]");
                        sheetViewModel.halfExpandedRatioLiveData().setValue(wantedRatio);
                    }
                }
            }
        }
        // The peek height fits the taller of the route text and the swap button
        int routeTextPeek = (int) (ScreenUtils.dpToPx(4.0f) + (getResources().getDimensionPixelSize(R.dimen.default_margin) + routeText.getHeight()));
        if(swapButton.getHeight() > routeText.getHeight()){
            routeTextPeek = (int) (ScreenUtils.dpToPx(4.0f) + (getResources().getDimensionPixelSize(R.dimen.default_margin) + swapButton.getHeight()));
        }
        Logger.info("P", "updatePeekHeight peek [" + routeTextPeek +"] routetext["+routeText.getHeight() +"] swap ["+ swapButton.getHeight() +"]");
        // If both heights are still 0, the peek equals the 4dp-plus-margin base and counts as
        // unmeasured. A fallback using default_margin_x3 is then set until the layout listener
        // fires.
        if(routeTextPeek > ScreenUtils.dpToPx(4.0f) + getResources().getDimensionPixelSize(R.dimen.default_margin)){
            sheetViewModel.peekHeightLiveData().setValue(routeTextPeek);
        }else{
            int fallbackPeekHeight = (int) (ScreenUtils.dpToPx(4.0f) + getResources().getDimensionPixelSize(R.dimen.default_margin_x3));
            sheetViewModel.peekHeightLiveData().setValue(fallbackPeekHeight);
            // The route text has no height yet, so wait for its layout
            routeText.getViewTreeObserver().addOnGlobalLayoutListener(new PeekHeightLayoutListener(this, 0));
        }
    }

    /**
     * Get the route and display it on screen
     */
    public final void updateRoute(){
        Logger.info("P", "updateRoute");
        Logger.debug("P", "updateRoute");
        // Removing first leaves at most one registration of routeObserver whichever branch runs.
        // This observer uses the fragment's own lifecycle rather than the view's.
        routeViewModel.routeData.removeObserver(routeObserver);
        if(routeViewModel.routeData.getValue() == null){
            // wait for the network data to load
            routeViewModel.routeData.observe(this, routeObserver);
        }else{
            String fromId = routeViewModel.getFromText();
            String toId = routeViewModel.getToText();
            // Only show for valid stations
            if(fromId == null || toId == null){
                // Without both endpoint texts, the map is shown instead of the route sheet.
                AppHolder.Instance.navigator.showMap();
            }else{
                // The sheet and title are updated only while the fragment is attached to an
                // activity.
                if(getActivity() != null && !isDetached()){
                    AppHolder.Instance.navigator.showRouteSheet();
                    updateRouteTitleText();
                }
            }
        }
    }

    /**
     * Update the route panel section's UI
     */
    public final void updateRouteTitleText(){
        Logger.info("P", "updateRouteTitleText");
        if(getContext() == null){
            return;
        }
        if(routeViewModel.routeData.getValue() == null){
            return;
        }
        routeText.setBackground(null);
        routeText.setTextColor(getResources().getColor(R.color.background_primary, getActivity().getTheme()));

        // The endpoint codes are resolved against the station network to get display names; a code
        // with no station only logs a warning.
        Endpoint from = routeViewModel.getSelection().getValue().getFrom();
        Endpoint to = routeViewModel.getSelection().getValue().getTo();

        // Only show for valid stations
        if(from != null && to != null){
            Station fromStation = ((StationGraph)routeViewModel.routeData.getValue()).findStation(from.code);
            Station toStation = ((StationGraph)routeViewModel.routeData.getValue()).findStation(to.code);

            if(fromStation == null || toStation == null){
                Logger.warn("P", "updateRouteTitleText cannot show route if from or to cluster are null");
            }else{
                String fromName = fromStation.name;
                String toName = toStation.name;
                // A direction on an endpoint overrides the station name shown in the title.
                if(from.direction != null){
                    fromName = from.direction.getName();
                }
                if(to.direction != null){
                    toName = to.direction.getName();
                }

                String text = getString(R.string.plan_route, fromName, toName);
                SpannableStringBuilder titleText = new SpannableStringBuilder(text);

                FromClusterSpan clusterFromSpan = new FromClusterSpan(RouteResultsFragment.this);
                ToClusterSpan clusterToSpan = new ToClusterSpan(RouteResultsFragment.this);
                // LinkMovementMethod makes the text view pass touches on to clickable spans set in
                // the title text.
                routeText.setMovementMethod(LinkMovementMethod.getInstance());

                // The from name is found with indexOf and the to name with lastIndexOf. When both
                // names are equal, as in "Central to Central", they therefore get separate spans
                // at the first and last occurrence.
                int fromStart = text.indexOf(fromName);
                int toStart = text.lastIndexOf(toName);

                int toEnd = toStart + toName.length();
                int fromEnd = fromStart + fromName.length();


                titleText.setSpan(clusterFromSpan, fromStart, fromEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleText.setSpan(clusterToSpan, toStart, toEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                routeText.setText(titleText);

                // Set the on click for the swap icon
                swapButton.setOnClickListener(swapClickListener);

                // The new title can change the text height, so the peek height and ratio are
                // recomputed.
                updatePeekHeight();

                if(routeViewModel.getRouteResult().getValue() != null){
                    final Trace trace2 = Performance.startTrace("routeSchematic");
                    // The trace is handed to refreshRouteSpecificViews, which stops it on every
                    // return path.
                    refreshRouteSpecificViews(trace2);
                }
            }
        }else{
            Logger.warn("P", "updateRouteTitleText cannot show route if from or to are null");
        }
    }

    /**
     * Update the lower panel with the latest schematic diagram and list of stations/services.
     */
    private void refreshRouteSpecificViews(final Trace trace) {
        Logger.debug("P", "refreshRouteSpecificViews");
        Route route = (Route) routeViewModel.getRouteResult().getValue();
        // Each early return stops the trace so that it is never left running.
        if(route == null){
            trace.stop();
            return;
        }
        if (getContext() == null) {
            trace.stop();
            return;
        }
        // The shimmer is stopped only if it is running, and invalidate redraws its frame.
        if(loadingShimmer.isShimmerStarted()){
            loadingShimmer.stopShimmer();
            loadingShimmer.invalidate();
        }
        if(resultsList.getVisibility() != View.VISIBLE){
            resultsList.setVisibility(View.VISIBLE);
            routeDivider.setVisibility(View.VISIBLE);
        }

        offlineLayout.setVisibility(View.INVISIBLE);
        durationText.setVisibility(View.VISIBLE);
        changesText.setVisibility(View.VISIBLE);

        // Clears the placeholder backgrounds and colours that startLoading applied.
        departureTimeText.setBackground(null);
        arrivalTimeText.setBackground(null);
        changesText.setBackground(null);
        durationText.setBackground(null);

        departureTimeText.setTextColor(ColorResolver.getColorFromView(departureTimeText, R.attr.iconColor));
        arrivalTimeText.setTextColor(ColorResolver.getColorFromView(arrivalTimeText, R.attr.iconColor));
        changesText.setTextColor(getResources().getColor(R.color.background_primary, getActivity().getTheme()));
        durationText.setTextColor(getResources().getColor(R.color.background_primary, getActivity().getTheme()));

        // An invalid route hands over to showOfflineFailure, and none of the result views below
        // are filled.
        if(!route.isValid()) {
            // The route is invalid, so show an error message
            Logger.info("P", "unable to show route");
            showOfflineFailure();
            trace.stop();
        } else {
                final StationGraph stationGraph = (StationGraph)routeViewModel.routeData.getValue();

                // Walking legs are not counted as changes
                int interchanges = route.legCount() - 1;
                // legCount minus one counts the boundaries between legs, and walking legs found in
                // the raw journey JSON are then subtracted. A leg counts as walking when its mode
                // is WALK or its service operator code is WALK.
                JSONObject object = route.jsonData;
                if (object.has("journey")) {
                    JSONObject journeyObject = object.optJSONObject("journey");
                    if(journeyObject != null && journeyObject.optJSONArray("leg_list") != null){
                        JSONArray legsArray = journeyObject.optJSONArray("leg_list");
                        int walkingCount = 0;
                        for(int x = 0; x < legsArray.length(); x++){
                            JSONObject legObject = legsArray.optJSONObject(x);
                            if(legObject != null){
                                boolean isWalking = false;
                                String mode = legObject.optString("mode");
                                if(mode.equals("WALK")){
                                    isWalking = true;
                                }else{
                                    // optJSONObject returns null for a missing key, so the chained
                                    // checks yield a null code instead of throwing when service or
                                    // operator is absent.
                                    String operatorId = legObject.optJSONObject("service") != null && legObject.optJSONObject("service").optJSONObject("operator") != null ? legObject.optJSONObject("service").optJSONObject("operator").optString("code") : null;
                                    if ("WALK".equals(operatorId)) {
                                        isWalking = true;
                                    }
                                }
                                if(isWalking){
                                    walkingCount++;
                                }
                            }
                        }
                        interchanges -= walkingCount;
                    }
                }

                // For example, two legs that are both walks give 1 - 2 = -1, which is shown as 0
                // changes; four legs with one walk give 3 - 1 = 2.
                interchanges = Math.max(interchanges, ZERO_VALUE);
                // getQuantityString chooses the plural form from the count and also formats that
                // count into the text.
                changesText.setText(getResources().getQuantityString(R.plurals.changes, interchanges, interchanges));

                // Set the journey details, ie. the times and duration
                departureTimeText.setText(route.formatDepartureTime(getContext()));
                arrivalTimeText.setText(route.formatArrivalTime(getContext()));

                departureTimeText.setVisibility(View.GONE);
                arrivalTimeText.setVisibility(View.GONE);

                // For example, 135 minutes splits into 2 hours and 15 minutes and uses
                // hours_and_minutes. 120 has a zero remainder and uses the hours-only string. 45
                // stays under an hour and uses the minutes plural.
                int duration = route.durationMinutes();
                List<CharacterStyle> mixedStyles = new ArrayList<>();
                mixedStyles.add(new StyleSpan(Typeface.BOLD));
                mixedStyles.add(new ForegroundColorSpan(ColorResolver.getColorFromContext(getContext(), R.attr.iconColor, Color.BLACK)));
                // AbsoluteSizeSpan with dip set to true sizes the number at 22dp.
                mixedStyles.add(new AbsoluteSizeSpan(22, true));
                if(duration >= 60){
                    int hours = duration / 60;
                    int minutes = duration % 60;
                    if(minutes == ZERO_VALUE){
                        String numbersText = StringHelpers.concatWithInt(hours, "");
                        String wholeText = getResources().getString(R.string.hours, hours);
                        SpannableStringBuilder spanTxt = new SpannableStringBuilder(wholeText);
                        SpanMatcher.applyToFirst(spanTxt, numbersText, mixedStyles);
                        durationText.setText(spanTxt);

                    }else{
                        String numbersTextHrs = StringHelpers.concatWithInt(hours, "");
                        String numbersTextMins = StringHelpers.concatWithInt(minutes, "");
                        String wholeTextMixed = getResources().getString(R.string.hours_and_minutes, hours, minutes);
                        SpannableStringBuilder spanTxt = new SpannableStringBuilder(wholeTextMixed);
                        SpanMatcher.apply(spanTxt, numbersTextHrs, mixedStyles, false);

                        // A span object can be attached to a Spannable only once, because setting
                        // it again just moves it. The minutes number therefore gets its own new
                        // span instances instead of reusing mixedStyles.
                        List<CharacterStyle> lastWordStyles = new ArrayList<>();
                        lastWordStyles.add(new StyleSpan(Typeface.BOLD));
                        lastWordStyles.add(new ForegroundColorSpan(ColorResolver.getColorFromContext(getContext(), R.attr.iconColor, Color.BLACK)));
                        lastWordStyles.add(new AbsoluteSizeSpan(22, true));
                        SpanMatcher.apply(spanTxt, numbersTextMins, lastWordStyles, true);

                        durationText.setText(spanTxt);

                    }
                }else{
                    String numbersText = StringHelpers.concatWithInt(duration, "");
                    String wholeText = getResources().getQuantityString(R.plurals.minutes, duration, duration);
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(wholeText);
                    SpanMatcher.applyToFirst(spannableString, numbersText, mixedStyles);
                    durationText.setText(spannableString);

                }
            // The adapter and the schematic read the route result again from the view model rather
            // than using the local route variable.
            routeAdapter.setRoute((Route) routeViewModel.getRouteResult().getValue());

            schematicView.setVisibility(View.VISIBLE);
            schematicView.setRoute(routeViewModel);
            schematicView.invalidate();
            trace.stop();
        }
    }

    public void showOfflineFailure(){
        Logger.info("P", "showOfflineFailure");
        if(getActivity() != null){
            // runOnUiThread runs the runnable at once when already on the main thread and posts it
            // otherwise, so this can be called from any thread. A detached fragment does nothing.
            getActivity().runOnUiThread(new RouteResultsRunnable(this, 1));
        }
    }
}
