/*
 * Handles the station fragment's LiveData updates. For departure responses, the JSON flows from
 * fboard_events into Departure objects, which are folded by group code, service and destination.
 * These become DepartureGroups, taken from sdg_array when it is present or otherwise built and
 * merged by direction and mode. The groups then update the routeAdapter's items in place, which
 * are sorted and redrawn. A successful parse also restarts the task on the fragment's shared
 * refreshTimer. The other types forward sheet offset, favourites and sheet-state changes to
 * fragment methods, or post a display refresh to the main looper.
 */
package app.departures;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Observer;
import android.view.View;

import app.executors.DivUtils;
import app.jobs.StationGraph;
import app.subscription.Logger;
import app.routing.MainViewModel;
import app.search.Departure;
import app.search.DepartureComparator;
import app.search.DepartureGroup;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/** Observer for the station fragment's live data; {@code type} selects which update is handled. **/
public final class DeparturesObserver implements Observer {
    public final int type;
    public final StationFragment fragment;

    public DeparturesObserver(StationFragment stationFragment, int type) {
        this.type = type;
        this.fragment = stationFragment;
    }

    @Override
    public final void onChanged(Object value) {
        StationFragment stationFragment = this.fragment;
        switch (this.type) {
            case 0:
                JSONObject response = (JSONObject) value;
                // A null response does nothing, not even the sheet height update at the end of
                // this case.
                if (response != null) {
                    Logger.debug("j", "onAvailableDeparturesUpdated");
                    // The shimmer placeholder is stopped and hidden as soon as any non-null
                    // response arrives, before parsing.
                    stationFragment.shimmerLayout.stopShimmer();
                    stationFragment.shimmerLayout.setVisibility(View.GONE);
                    DepartureRequest fragmentViewModel;
                    ArrayList<DepartureGroup> availableDepartures;
                    // Parsing needs both fboard_events in the response and a loaded route graph.
                    // If either is missing, the else branch below only shows the station state,
                    // and only when a station is set.
                    if (response.has("fboard_events") && stationFragment.routeViewModel.routeData.getValue() != null) {
                        Logger.debug("j", "onAvailableDeparturesUpdated has events");
                        // The list and empty view are shown and the error container hidden before
                        // parsing, and they stay that way even when nothing parses.
                        stationFragment.routeList.setVisibility(View.VISIBLE);
                        stationFragment.emptyView.setVisibility(View.VISIBLE);
                        stationFragment.errorContainer.setVisibility(View.GONE);
                        MainViewModel mainViewModel = stationFragment.stationViewModel;
                        // A null view model or a null sheet-state LiveData skips this check.
                        if (!(mainViewModel == null || mainViewModel.stationSheetState() == null)) {
                            // Sheet state 3 hides the lines container; other states leave it as it
                            // is.
                            if (stationFragment.stationViewModel.stationSheetState().getValue().intValue() == 3) {
                                stationFragment.linesContainer.setVisibility(View.GONE);
                            }
                        }
                        JSONArray events;
                        JSONArray services;
                        String text;
                        String requestTime;
                        Logger.debug("b", "parseDeparturesFrom has events");
                        events = response.optJSONArray("fboard_events");
                        services = response.optJSONArray("services");
                        // The request time and date strings are passed to every Departure built
                        // from this response.
                        requestTime = response.optString("fboard_request_time");
                        text = response.optString("fboard_request_date");
                        // If either events or services is absent or not an array, no departures
                        // are parsed, and the empty result later shows the station state with
                        // TRUE.
                        if (!(events == null || services == null)) {
                            Logger.debug("b", "parseDeparturesFrom number of available fboardEvents [" + events.length() + "]");
                            ArrayList<Departure> departures = new ArrayList<>();
                            // Events with the same group code, service and destination are folded into one departure
                            for (int i = 0; i < events.length(); i++) {
                                // Only events with an std or etd key become departures; all others
                                // are dropped.
                                if (events.optJSONObject(i).has("std") || events.optJSONObject(i).has("etd")) {
                                    Departure departure = new Departure(events.optJSONObject(i), requestTime, text);
                                    // A departure is kept only when it matches none already kept,
                                    // so no two kept departures share all three keys and at most
                                    // one match is found. Example with sdg_code, service,
                                    // departing_to: A(X,1,Y), B(X,1,Y), C(X,2,Y) keeps A with B in
                                    // its related list, and keeps C.
                                    int matched = 0;
                                    Iterator keptIterator = departures.iterator();
                                    while (keptIterator.hasNext()) {
                                        Departure existing = (Departure) keptIterator.next();
                                        // The keys are compared as strings from optString, which
                                        // gives an empty string for a missing key, so two events
                                        // that both lack a key still match on it.
                                        if (existing.json.optString("sdg_code").equals(departure.json.optString("sdg_code"))) {
                                            JSONObject existingJson = existing.json;
                                            if (existingJson.optString("service").equals(departure.json.optString("service"))) {
                                                existingJson = existing.json;
                                                if (existingJson.optString("departing_to").equals(departure.json.optString("departing_to"))) {
                                                    existing.related.add(departure);
                                                    matched = 1;
                                                }
                                            }
                                        }
                                    }
                                    if (matched == 0) {
                                        departures.add(departure);
                                    }
                                }
                            }
                            Logger.debug("b", "parseDeparturesFrom number of available departures [" + departures.size() + "]");
                            if (response.has("sdg_array")) {
                                // Every group shares the one services array from the response; an
                                // sdg_array that is not an array yields no groups.
                                ArrayList<DepartureGroup> groups = new ArrayList<>();
                                JSONArray groupArray = response.optJSONArray("sdg_array");
                                if (groupArray != null) {
                                    // Null entries in sdg_array are skipped.
                                    for (int i3 = 0; i3 < groupArray.length(); i3++) {
                                        JSONObject groupJson = groupArray.optJSONObject(i3);
                                        if (groupJson != null) {
                                            DepartureGroup group = new DepartureGroup(groupJson);
                                            group.services = services;
                                            groups.add(group);
                                        }
                                    }
                                    // A departure goes into each group whose sdgCode and mode
                                    // equal its own sdg_code and mode, so it can appear in several
                                    // groups or in none.
                                    for (Departure departure : departures) {
                                        for (DepartureGroup group : groups) {
                                            if (group.sdgCode().equals(departure.json.optString("sdg_code")) && group.mode().equals(departure.json.optString("mode"))) {
                                                group.departures.add(departure);
                                            }
                                        }
                                    }
                                    for (DepartureGroup group : groups) {
                                        group.departures.sort(new DepartureComparator(0));
                                    }
                                }
                                Logger.debug("b", "getDepearturesWithServiceArray departure groups [" + groups.size() + "]");
                                availableDepartures = groups;
                            } else {
                                Logger.debug("b", "parseDeparturesFrom number of available departures [" + departures.size() + "]");
                                Logger.warn("b", "getDeparturesWithMergedServiceArray RUNNING DEPRECATED DEPARTURE PARSER. UPDATE SPS TO USE SDG_ARRAY FORMAT");
                                // Without sdg_array, groups are keyed by the direction followed by
                                // the mode in brackets, and the first departure with a new key
                                // supplies the group's JSON from its service_direction_group.
                                // Example: directions D1, D1, D2, all bus, give keys D1 [bus] and
                                // D2 [bus], so two groups.
                                ArrayList<DepartureGroup> directionGroups = new ArrayList<>();
                                ArrayList<String> groupKeys = new ArrayList<>();
                                for (int i4 = 0; i4 < departures.size(); i4++) {
                                    // text is reused here as the key, and it is reset for each
                                    // group in the merge below.
                                    text = departures.get(i4).direction() + " [" + departures.get(i4).json.optString("mode") + "]";
                                    Logger.debug("b", "getDeparturesWithMergedServiceArray found group code [" + text + "]");
                                    if (groupKeys.isEmpty() || !groupKeys.contains(text)) {
                                        groupKeys.add(text);
                                        Logger.debug("b", "getDeparturesWithMergedServiceArray add group [" + text + "]");
                                        DepartureGroup group = new DepartureGroup(departures.get(i4).json.optJSONObject("service_direction_group"));
                                        group.services = services;
                                        directionGroups.add(group);
                                    }
                                }
                                // Here a group's sdgCode is compared with the departure's
                                // direction rather than with its sdg_code.
                                for (Departure departure : departures) {
                                    for (DepartureGroup group : directionGroups) {
                                        if (group.sdgCode().equals(departure.direction()) && group.mode().equals(departure.json.optString("mode"))) {
                                            group.departures.add(departure);
                                        }
                                    }
                                }
                                Logger.debug("b", "getDeparturesWithMergedServiceArray departure groups [" + directionGroups.size() + "]");
                                Logger.debug("b", "getDeparturesWithMergedServiceArray add departure data");
                                Logger.debug("b", "getDeparturesWithMergedServiceArray merge required");
                                availableDepartures = new ArrayList<>();
                                // Groups with the same direction and mode are merged into the first such group
                                try {
                                    Iterator groupIterator = directionGroups.iterator();
                                    while (groupIterator.hasNext()) {
                                        DepartureGroup group = (DepartureGroup) groupIterator.next();
                                        Logger.debug("b", "getDeparturesWithMergedServiceArray group dest [" + group.direction() + "]");
                                        Logger.debug("b", "getDeparturesWithMergedServiceArray group mode [" + group.mode() + "]");
                                        ArrayList<Departure> groupDepartures = group.departures;
                                        text = "";
                                        // text ends as the direction of the last departure with a
                                        // non-empty direction, or empty if none has one.
                                        for (Departure departure : groupDepartures) {
                                            Logger.debug("b", "getDeparturesWithMergedServiceArray dep [" + departure.direction() + "]");
                                            if (departure.direction() != null && departure.direction().length() > 0) {
                                                text = departure.direction();
                                            }
                                        }
                                        Logger.debug("b", "getDeparturesWithMergedServiceArray group direction [" + text + "]");
                                        // The first group is always kept as it is.
                                        if (availableDepartures.size() == 0) {
                                            availableDepartures.add(group);
                                            Logger.debug("b", "getDeparturesWithMergedServiceArray merged empty, add");
                                        } else {
                                            Iterator mergedIterator = availableDepartures.iterator();
                                            int merged = 0;
                                            while (mergedIterator.hasNext()) {
                                                DepartureGroup mergedGroup = (DepartureGroup) mergedIterator.next();
                                                // Only the first kept group that has departures,
                                                // whose first departure's direction equals text and
                                                // whose mode matches, receives this group's
                                                // departures; the merged flag stops a second target.
                                                // Empty kept groups are never targets, which also
                                                // keeps get(0) in range.
                                                if (mergedGroup.departures.size() > 0 && merged == 0) {
                                                    ArrayList<Departure> mergedDepartures = mergedGroup.departures;
                                                    if (text.equals(mergedDepartures.get(0).direction()) && group.mode().equals(mergedGroup.mode())) {
                                                        Logger.debug("b", "getDeparturesWithMergedServiceArray gtfs direction is same [" + text + "]");
                                                        Logger.debug("b", "getDeparturesWithMergedServiceArray gtfs mode is same [" + group.mode() + "]");
                                                        Iterator departureIterator = groupDepartures.iterator();
                                                        while (departureIterator.hasNext()) {
                                                            mergedDepartures.add((Departure)departureIterator.next());
                                                        }
                                                        merged = 1;
                                                    }
                                                }
                                            }
                                            // An unmerged group is kept as its own entry; a merged
                                            // one is dropped, since its departures now sit in the
                                            // target.
                                            if (merged == 0) {
                                                availableDepartures.add(group);
                                                Logger.debug("b", "getDeparturesWithMergedServiceArray not merged, add [" + text + "]");
                                            } else {
                                                Logger.debug("b", "getDeparturesWithMergedServiceArray already merged, skip [" + text + "]");
                                            }
                                        }
                                    }
                                    // Sorting comes after merging, so appended departures take
                                    // their place in order.
                                    Iterator resultIterator = availableDepartures.iterator();
                                    while (resultIterator.hasNext()) {
                                        ((DepartureGroup)resultIterator.next()).departures.sort(new DepartureComparator(0));
                                    }
                                } catch (Exception e) {
                                    // Any exception replaces the result with every direction
                                    // group. Merge targets are the same objects, so departures
                                    // already appended to them remain there.
                                    e.printStackTrace();
                                    Logger.warn("b", "getDeparturesWithMergedServiceArray ERROR. return all as safety");
                                    availableDepartures.clear();
                                    availableDepartures.addAll(directionGroups);
                                }
                                Logger.debug("b", "getDeparturesWithMergedServiceArray merge done");
                            }
                        } else {
                            Logger.debug("b", "parseDeparturesFrom no departures parsed");
                            availableDepartures = new ArrayList<>();
                        }
                        // An empty result, whether from either parser or from missing arrays,
                        // shows the station state with TRUE and leaves the adapter untouched.
                        if (availableDepartures.size() == 0) {
                            Logger.debug("j", "onAvailableDeparturesUpdated no departures parsed");
                            stationFragment.showStationState(Boolean.TRUE);
                        } else {
                            Logger.debug("j", "onAvailableDeparturesUpdated departures parsed");
                            DepartureListAdapter clusterDepartureAdapter = stationFragment.routeAdapter;
                            Logger.debug("c", "addDepartureData departure groups [" + availableDepartures.size() + "]");
                            ArrayList<DepartureGroupItem> items = clusterDepartureAdapter.items;
                            // Existing items are updated in place. Each item is first marked with
                            // null departures, each new group fills the first item with the same
                            // sdgCode and direction, and any item still null afterwards is
                            // removed. An item keeps its old group object; only its departures
                            // list is swapped. Example: items A and B with groups B and C leave B
                            // updated, A removed and C appended.
                            if (items.size() > 0) {
                                Logger.debug("c", "addDepartureData replace");
                                ArrayList<DepartureGroup> newGroups = new ArrayList<>();
                                for (DepartureGroupItem item : items) {
                                    // Null departures act as a marker for items not yet matched by
                                    // this response.
                                    item.departures = null;
                                }
                                for (DepartureGroup group : availableDepartures) {
                                    int matched = 0;
                                    for (DepartureGroupItem item : items) {
                                        // Matching uses sdgCode and direction, not mode, and only
                                        // the first matching item is updated; a second group with
                                        // the same pair becomes a new item.
                                        if (matched == 0 && item.group.sdgCode().equals(group.sdgCode()) && item.group.direction().equals(group.direction())) {
                                            item.departures = group.departures;
                                            matched = 1;
                                        }
                                    }
                                    if (matched == 0) {
                                        newGroups.add(group);
                                    }
                                }
                                // Removal iterates over a copy so that items can be changed while
                                // walking it.
                                Iterator itemIterator = new ArrayList<>(items).iterator();
                                while (itemIterator.hasNext()) {
                                    DepartureGroupItem item = (DepartureGroupItem) itemIterator.next();
                                    if (item.departures == null) {
                                        items.remove(item);
                                    }
                                }
                                if (newGroups.size() > 0) {
                                    Iterator newGroupIterator = newGroups.iterator();
                                    while (newGroupIterator.hasNext()) {
                                        DepartureGroup group = (DepartureGroup) newGroupIterator.next();
                                        items.add(new DepartureGroupItem(group, group.departures));
                                    }
                                }
                            } else {
                                // When the adapter is empty, every group simply becomes a new
                                // item.
                                Logger.debug("c", "addDepartureData add all");
                                for (DepartureGroup group : availableDepartures) {
                                    items.add(new DepartureGroupItem(group, group.departures));
                                }
                            }
                            for (DepartureGroupItem item : items) {
                                Logger.debug("c", "addDepartureData pre item[" + item.group.sdgCode() + "] mode[" + item.group.mode() + "] services[" + (item.group.json != null && item.group.json.has("services") && item.group.json.optJSONArray("services") != null ? item.group.json.optJSONArray("services").length() : 0) + "]");
                            }
                            // DepartureComparator(5) sorts after all additions, so appended groups
                            // take their sorted place.
                            items.sort(new DepartureComparator(5));
                            for (DepartureGroupItem item : items) {
                                Logger.debug("c", "addDepartureData post item[" + item.group.sdgCode() + "] mode[" + item.group.mode() + "] services[" + (item.group.json != null && item.group.json.has("services") && item.group.json.optJSONArray("services") != null ? item.group.json.optJSONArray("services").length() : 0) + "]");
                            }
                            // notifyDataSetChanged redraws the whole list, because items may have
                            // been updated, removed and added in one pass.
                            clusterDepartureAdapter.notifyDataSetChanged();
                            // Once departures are shown, errorLayout is made visible and the
                            // loading text is set from a string resource.
                            stationFragment.errorLayout.setVisibility(View.VISIBLE);
                            stationFragment.finishAnimations();
                            stationFragment.loadingText.setText(stationFragment.getString(2131951790));
                            // The previous refresh task is cancelled first, whichever observer
                            // scheduled it; purge only drops cancelled tasks from the queue.
                            Timer timer = stationFragment.refreshTimer;
                            if (stationFragment.refreshTask != null) {
                                stationFragment.refreshTask.cancel();
                            }
                            timer.purge();
                            // The new task first fires after 10 s and then every 10 s at a fixed
                            // rate; each later successful parse cancels it and starts a fresh one.
                            DeparturesTimerTask departuresRefreshTask = new DeparturesTimerTask(stationFragment, 0);
                            stationFragment.refreshTask = departuresRefreshTask;
                            timer.scheduleAtFixedRate(departuresRefreshTask, 10000L, 10000L);
                        }
                    } else {
                        Logger.debug("j", "onAvailableDeparturesUpdated no departures in response");
                        // This branch runs when the response lacks fboard_events or the route
                        // graph is not loaded yet.
                        fragmentViewModel = stationFragment.fragmentViewModel;
                        if (!(fragmentViewModel == null || fragmentViewModel.station == null)) {
                            stationFragment.showStationState(Boolean.TRUE);
                        }
                    }
                    // This runs for every non-null response, whether or not departures were
                    // parsed.
                    stationFragment.updateSheetHeight();
                }
                return;
            case 1:
                // Case 1 receives the sheet slide offset as a Float.
                stationFragment.onSlideOffset((Float) value);
                return;
            case 2:
                HashMap favourites = (HashMap) value;
                // The favourites map itself is not read; a change only refreshes the button, icon
                // and bottom height. The button is told whether the sheet state is exactly 3, and
                // a null state counts as not.
                boolean sheetExpanded = stationFragment.stationViewModel.stationSheetState().getValue() != null && stationFragment.stationViewModel.stationSheetState().getValue().intValue() == 3;
                stationFragment.updateFavouriteButton(sheetExpanded);
                stationFragment.updateStationIcon();
                stationFragment.updateBottomHeight();
                return;
            case 3:
                Integer sheetState = (Integer) value;
                float stateValue = (float) sheetState.intValue();
                // In state 3, the status bar is set light only when data is available and an
                // activity is attached; in any other state, an attached activity is enough.
                if (stateValue == ((float) 3)) {
                    if (stationFragment.isDataAvailable() && stationFragment.getActivity() != null) {
                        stationFragment.getResources();
                        ScreenUtils.setLightStatusBar(stationFragment.getActivity().getWindow());
                    }
                } else if (stationFragment.getActivity() != null) {
                    ScreenUtils.setLightStatusBar(stationFragment.getActivity().getWindow());
                }
                // The current slide offset from the view model is passed to onSlideOffset again
                // after each state change.
                stationFragment.onSlideOffset(stationFragment.stationViewModel.stationSheetOffset().getValue());
                // maxStationLines stores the raw sheet state, and the display is refreshed only
                // when it moves away from 5. Example: 5 then 3 refreshes; 3 then 5 only stores 5.
                int previousMaxLines = stationFragment.maxStationLines;
                stationFragment.maxStationLines = (int) stateValue;
                if (previousMaxLines == 5 && previousMaxLines != sheetState.intValue()) {
                    stationFragment.refreshStationDisplay();
                    StationGraph stationGraph = (StationGraph) stationFragment.routeViewModel.routeData.getValue();
                    // The view models are re-observed only when DivUtils.isWesternCity is true.
                    if (DivUtils.isWesternCity()) {
                        stationFragment.observeViewModels();
                    }
                }
                return;
            default:
                // value must be a StationGraph or the cast throws. Posting to the main looper runs
                // refreshStationDisplay in a later main-thread message rather than inline.
                StationGraph graph = (StationGraph) value;
                new Handler(Looper.getMainLooper()).post(new DeparturesRunnable(stationFragment, 0));
                return;
        }
    }
}
