/*
 * Runs the route step-through. It turns the routing result's JSON legs into a list of leg pages
 * and shows them in a ViewPager2 with tabs and back, next and finish buttons. It publishes the
 * selected leg's map JSON and indices on the shared MainViewModel. onCreateView stores the list in
 * RouteStepsViewModel before creating StepPagerAdapter, which reads its size from there. Every
 * page change, whether from a swipe or a button, ends in selectStep. onResume republishes the
 * current leg while the step-through is the active fragment.
 */
package app.route;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.AppHolder;
import app.jobs.StationGraph;
import app.subscription.Logger;
import app.routing.MainViewModel;
import app.routing.RoutingViewModel;
import app.search.JourneyLeg;
import app.search.Route;
import app.text.StringHelpers;
import app.ui.ColorResolver;
import app.ui.actions.PeekHeightObserver;
import app.util.ScreenUtils;

import com.melvovio.isubway.R;
import com.melvovio.isubway.app.AppActivityHolder;
import com.melvovio.isubway.app.BottomSheetTask;

public class RouteFragment extends Fragment {
    public static final int DEFAULT_STEP = 0;
    public StepPagerAdapter adapter;
    public ImageButton finishButton;
    public ImageButton nextButton;
    public ImageButton prevButton;
    public ViewPager2 pager;
    public RoutingViewModel routeModel;
    public RelativeLayout bottomPanel;
    public LinearLayout sheet;
    public TabLayout tabs;
    public RouteStepsViewModel stepsModel;
    public MainViewModel viewModel;

    /**
     * Makes position the selected leg. It sets button visibility, updates the shared indices and
     * publishes the leg's JSON as routeJson. It expects adapter and stepsModel.legs to be set, and
     * position to be inside the list.
     */
    public final void selectStep(int position) {
        // INVISIBLE keeps the view's space.
        if (position == 0) {
            this.prevButton.setVisibility(View.INVISIBLE);
        } else {
            this.prevButton.setVisibility(View.VISIBLE);
        }
        // On the last page, finish takes the place of next. With 4 pages, position 3 shows finish
        // and hides next; on other pages finish is GONE and frees its space.
        if (position == this.adapter.getItemCount() - 1) {
            this.nextButton.setVisibility(View.INVISIBLE);
            this.finishButton.setVisibility(View.VISIBLE);
        } else {
            this.nextButton.setVisibility(View.VISIBLE);
            this.finishButton.setVisibility(View.GONE);
        }
        Logger.info("U", StringHelpers.newBuilderIntString(position, "updateRouteOnMap [", "] prev-pre[").append(this.viewModel.prevLegIndex.getValue()).append("]").toString());
        MainViewModel mainViewModel = this.viewModel;
        // stepCount is created lazily on first use and then set to the page count, which includes
        // the start and final pages.
        if (mainViewModel.stepCount == null) {
            mainViewModel.stepCount = new MutableLiveData<>(0);
        }
        mainViewModel.stepCount.setValue(this.stepsModel.legs.size());
        // The old legIndex must be copied before it is overwritten, so observers can see both
        // legs. Moving from page 1 to 2 sets prevLegIndex to 1 and legIndex to 2.
        this.viewModel.prevLegIndex.setValue(this.viewModel.legIndex.getValue());
        this.viewModel.legIndex.setValue(position);
        this.viewModel.routeJson.setValue(((RouteLeg) this.stepsModel.legs.get(position)).toJson());
        Logger.info("U", "updateRouteOnMap prev[" + this.viewModel.prevLegIndex.getValue() + "] new[" + this.viewModel.legIndex.getValue() + "]");
        // When called from onPageSelected, the pager is already on this page. When called from
        // onCreateView, this is what moves the pager.
        this.pager.setCurrentItem(position);
    }

    /**
     * The peek is the branding height plus MainViewModel's base peek height. With branding 56,
     * base 200 and a 24 px search handle, the peek is 256, the sheet is 232 tall and the bottom
     * panel's bottom margin is 224.
     */
    public final void updatePeekHeight() {
        int brandingHeight = (int) getResources().getDimension(R.dimen.branding_height);
        int peekHeight = brandingHeight + this.viewModel.basePeekHeight().getValue().intValue();
        Logger.log("U", "onPeekHeightChanged step thru[" + peekHeight + "]");
        this.viewModel.stepPeekHeight().setValue(peekHeight);
        ViewGroup.LayoutParams layoutParams = this.sheet.getLayoutParams();
        layoutParams.height = peekHeight - getResources().getDimensionPixelSize(R.dimen.search_handle_height);
        this.sheet.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.bottomPanel.getLayoutParams();
        layoutParams2.bottomMargin = this.viewModel.basePeekHeight().getValue().intValue() + getResources().getDimensionPixelSize(R.dimen.search_handle_height);
        this.bottomPanel.setLayoutParams(layoutParams2);
        AppActivityHolder activityHolder = AppHolder.Instance.navigator;
        activityHolder.infoSheet.setPeekHeight(peekHeight);
        activityHolder.handler.postDelayed(new BottomSheetTask(activityHolder, 3), 400L);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        int walkingLegs;
        View view = layoutInflater.inflate(R.layout.fragment_route, viewGroup, false);
        Logger.info("U", "onCreateView");
        // The view models come from the activity, so the routing result and MainViewModel's
        // indices are shared with its other fragments and outlive this view.
        this.viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        this.routeModel = new ViewModelProvider(getActivity()).get(RoutingViewModel.class);
        this.stepsModel = new ViewModelProvider(getActivity()).get(RouteStepsViewModel.class);
        // Both indices start at 0 before any page is selected.
        this.viewModel.prevLegIndex.setValue(0);
        this.viewModel.legIndex.setValue(0);
        this.sheet = (LinearLayout) view.findViewById(R.id.routeSheet);
        this.bottomPanel = (RelativeLayout) view.findViewById(R.id.bottomPanel);
        this.prevButton = (ImageButton) view.findViewById(R.id.previousButton);
        // Mode 0 is back, 1 is next and 2 is finish. PageNavListener sends any mode other than 0
        // or 1 to the first page.
        this.prevButton.setOnClickListener(new PageNavListener(this, 0));
        getResources();
        // Each icon is tinted from the theme attribute bottomButtonColor with SRC_IN, which keeps
        // the icon's shape and replaces its color.
        this.prevButton.setColorFilter(ColorResolver.getColorFromContext(getContext(), R.attr.bottomButtonColor, -16777216), PorterDuff.Mode.SRC_IN);
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.nextButton);
        this.nextButton = imageButton;
        imageButton.setOnClickListener(new PageNavListener(this, 1));
        getResources();
        this.nextButton.setColorFilter(ColorResolver.getColorFromContext(getContext(), R.attr.bottomButtonColor, -16777216), PorterDuff.Mode.SRC_IN);
        ImageButton imageButton2 = (ImageButton) view.findViewById(R.id.finishNavigationButton);
        this.finishButton = imageButton2;
        imageButton2.setOnClickListener(new PageNavListener(this, 2));
        getResources();
        this.finishButton.setColorFilter(ColorResolver.getColorFromContext(getContext(), R.attr.bottomButtonColor, -16777216), PorterDuff.Mode.SRC_IN);
        this.tabs = (TabLayout) view.findViewById(R.id.tab_group);
        this.pager = (ViewPager2) view.findViewById(R.id.legpager);
        this.viewModel.prevLegIndex.setValue(0);
        this.pager.registerOnPageChangeCallback(new PageChangeListener(this));
        // Without a routing result, no pages are built and the map is shown instead. The peek
        // height is still set up below.
        Route route = (Route) this.routeModel.getRouteResult().getValue();
        if (route != null) {
            RouteStepsViewModel routeStepsViewModel = this.stepsModel;
            RoutingViewModel routingViewModel = this.routeModel;
            JSONArray legs = route.getLegs();
            // This holds one StartLeg for JSON leg 0, one IntermediateLeg for each later leg, and
            // one FinalLeg after the last. So n JSON legs give n + 1 pages; for example, 3 legs
            // give a StartLeg, two IntermediateLegs and a FinalLeg.
            ArrayList arrayList = new ArrayList();
            routeStepsViewModel.legsJson = legs;
            if (legs != null) {
                // Counts the walking-only legs seen so far, including the start leg, and is used
                // to compute each IntermediateLeg's svgLeg.
                walkingLegs = 0;
                for (int i = 0; i < legs.length(); i++) {
                    JSONObject legJson = legs.optJSONObject(i);
                    JourneyLeg iconSet = new JourneyLeg(legJson);
                    if (i == 0) {
                        StartLeg startLeg = new StartLeg();
                        startLeg.walking = false;
                        startLeg.fromId = iconSet.getFromId();
                        startLeg.toId = iconSet.getToId();
                        JourneyLeg selectedLeg = routingViewModel.cachedOptions;
                        try {
                            // If cachedOptions is null, this throws and the catch leaves current
                            // false. A matching key marks the start leg as the page to open.
                            if (iconSet.getKey().equals(routingViewModel.cachedOptions.getKey())) {
                                startLeg.current = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject start = legJson.optJSONObject("start");
                        LiveData liveData = routingViewModel.routeData;
                        // Station names are looked up in the StationGraph that routeData holds at
                        // this moment.
                        startLeg.startName = iconSet.getStartStationName((StationGraph) liveData.getValue());
                        startLeg.startLatitude = start.optString("geo_lat");
                        startLeg.startLongitude = start.optString("geo_long");
                        JSONObject end = legJson.optJSONObject("end");
                        startLeg.endName = iconSet.getEndStationName((StationGraph) liveData.getValue());
                        // The service comes from the leg's own service object when there is one.
                        // Otherwise it is looked up in the StationGraph by service_code.
                        if (legJson.has("service")) {
                            startLeg.serviceJson = legJson.optJSONObject("service");
                        }
                        if (startLeg.serviceJson == null) {
                            startLeg.serviceJson = ((StationGraph) liveData.getValue()).findService(legJson.optString("service_code")).json;
                        }
                        startLeg.mode = legJson.optString("mode");
                        startLeg.clusterCode = start.optString("code");
                        startLeg.mapLegIndex = i;
                        // A leg counts as walking only when it has a walking part and no service
                        // part. A walking start leg with an empty start code takes the end's code
                        // instead.
                        if (iconSet.hasWalkingLeg() && !iconSet.hasServiceLeg()) {
                            if (startLeg.clusterCode.length() == 0) {
                                startLeg.clusterCode = end.optString("code");
                            }
                            startLeg.walking = true;
                            walkingLegs++;
                        }
                        arrayList.add(startLeg);
                    } else {
                        IntermediateLeg intermediateLeg = new IntermediateLeg();
                        intermediateLeg.walking = false;
                        intermediateLeg.fromId = iconSet.getFromId();
                        intermediateLeg.toId = iconSet.getToId();
                        JourneyLeg selectedLeg = routingViewModel.cachedOptions;
                        // Intermediate legs match when their key contains the cached key, whereas
                        // the start leg needs an equal key. A null cachedOptions is skipped here
                        // instead of caught.
                        if (selectedLeg != null && iconSet.getKey().contains(routingViewModel.cachedOptions.getKey())) {
                            intermediateLeg.current = true;
                        }
                        JSONObject start = legJson.optJSONObject("start");
                        LiveData liveData2 = routingViewModel.routeData;
                        intermediateLeg.startName = iconSet.getStartStationName((StationGraph) liveData2.getValue());
                        JSONObject end = legJson.optJSONObject("end");
                        intermediateLeg.endName = iconSet.getEndStationName((StationGraph) liveData2.getValue());
                        // The cluster is the end code, or the start code when the end code is
                        // empty.
                        intermediateLeg.clusterCode = end.optString("code");
                        if (intermediateLeg.clusterCode.length() == 0) {
                            intermediateLeg.clusterCode = start.optString("code");
                        }
                        if (legJson.has("service")) {
                            intermediateLeg.serviceJson = legJson.optJSONObject("service");
                        }
                        if (intermediateLeg.serviceJson == null) {
                            intermediateLeg.serviceJson = ((StationGraph) liveData2.getValue()).findService(legJson.optString("service_code")).json;
                        }
                        intermediateLeg.mode = legJson.optString("mode");
                        intermediateLeg.mapLegIndex = i;
                        // For example, a walking leg 0 followed by service legs 1 and 2 gives
                        // svgLeg 0 and 1.
                        intermediateLeg.svgLeg = i - walkingLegs;
                        if (iconSet.hasWalkingLeg() && !iconSet.hasServiceLeg()) {
                            intermediateLeg.walking = true;
                            if (intermediateLeg.clusterCode.length() == 0) {
                                // For a walking leg with neither code, this reads the end code of
                                // the JSON leg at index svgLeg.
                                intermediateLeg.clusterCode = legs.optJSONObject(intermediateLeg.svgLeg).optJSONObject("end").optString("code");
                            }
                            walkingLegs++;
                        }
                        arrayList.add(intermediateLeg);
                    }
                    // The final page reuses the last JSON leg's ids and end point. It is marked
                    // current only when routeDataUnused is set.
                    if (i == legs.length() - 1) {
                        FinalLeg finalLeg = new FinalLeg();
                        finalLeg.walking = false;
                        finalLeg.fromId = iconSet.getFromId();
                        finalLeg.toId = iconSet.getToId();
                        if (routingViewModel.routeDataUnused) {
                            finalLeg.current = true;
                        }
                        JSONObject end = legJson.optJSONObject("end");
                        finalLeg.endLatitude = end.optString("geo_lat");
                        finalLeg.endLongitude = end.optString("geo_long");
                        finalLeg.mapLegIndex = i;
                        finalLeg.endName = iconSet.getEndStationName((StationGraph) routingViewModel.routeData.getValue());
                        finalLeg.clusterCode = end.optString("code");
                        if (iconSet.hasWalkingLeg() && !iconSet.hasServiceLeg()) {
                            finalLeg.walking = true;
                            if (finalLeg.clusterCode.length() == 0) {
                                // A walking final leg with no end code takes the start code.
                                finalLeg.clusterCode = legJson.optJSONObject("start").optString("code");
                            }
                        }
                        arrayList.add(finalLeg);
                    }
                }
            } else {
                walkingLegs = 0;
            }
            // The list is stored before the adapter is made, because StepPagerAdapter reads its
            // count from stepsModel.legs.
            routeStepsViewModel.legs = arrayList;
            StepPagerAdapter stepPagerAdapter = new StepPagerAdapter(this, 0);
            this.adapter = stepPagerAdapter;
            this.pager.setAdapter(stepPagerAdapter);
            // 1 is TabLayout.GRAVITY_CENTER.
            this.tabs.setTabGravity(1);
            // With routeDataUnused set, the final page opens. Otherwise each leg flagged current
            // is selected in list order, so if several are flagged the last one wins. A current
            // StartLeg maps to page 0, and FinalLeg is not checked in this loop.
            if (this.routeModel.routeDataUnused) {
                selectStep(this.stepsModel.legs.size() - 1);
            } else {
                for (int i2 = 0; i2 < this.stepsModel.legs.size(); i2++) {
                    RouteLeg routeLeg = (RouteLeg) this.stepsModel.legs.get(i2);
                    if (routeLeg.current) {
                        if (routeLeg instanceof StartLeg) {
                            selectStep(0);
                        } else if (routeLeg instanceof IntermediateLeg) {
                            selectStep(i2);
                        }
                    }
                }
            }
            // The mediator links tabs to pages. Its empty configure lambda gives each tab no text
            // or icon.
            new TabLayoutMediator(this.tabs, this.pager, (tab, tabPosition) -> { }).attach();
        } else {
            Logger.warn("U", "route was null");
            AppHolder.Instance.navigator.showMap();
        }
        this.viewModel.basePeekHeight().observe(getViewLifecycleOwner(), new PeekHeightObserver(this, 4));
        // Adjacent pages are separated by a 24 dp margin, converted to pixels.
        this.pager.setPageTransformer(new MarginPageTransformer((int) ScreenUtils.dpToPx(24.0f)));
        // This runs whether or not a route was found, so the sheet is sized either way.
        updatePeekHeight();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.info("U", "onResume active[" + this.viewModel.activeFragment().getValue() + "]");
        // This only runs while the step-through is the active fragment. legs stays null if no
        // route has been built in this activity.
        if ("stepthrough".equals(this.viewModel.activeFragment().getValue())) {
            updatePeekHeight();
            if (this.stepsModel.legs != null) {
                // Republishes the page the pager currently shows, so routeJson matches it again
                // after a return.
                this.viewModel.routeJson.setValue(((RouteLeg) this.stepsModel.legs.get(this.pager.getCurrentItem())).toJson());
            }
        }
    }
}
