/*
 * Turns a Route into a flat list of typed rows for a RecyclerView and binds each row to its view.
 * setRoute walks the route's legs and stores one IntPair per row in items, pairing a view type
 * with a leg index. getItemCount and getItemViewType read that list, onCreateViewHolder inflates
 * the layout for a type, and onBindViewHolder looks up the row's leg and service JSON and fills
 * the holder. Station names come from stopRepository and line icons from the optional
 * lineIconSource. items starts empty, so nothing shows until setRoute runs; each call rebuilds the
 * list and calls notifyDataSetChanged.
 */
package com.melvovio.isubway.routing;


import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.graphics.Typeface;
import android.text.Spanned;

import com.melvovio.isubway.view.LineView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.search.IconSet;
import app.search.JourneyLeg;
import app.search.Route;

import app.jobs.ServiceInfo;
import app.jobs.Station;
import app.jobs.StationGraph;

import org.json.JSONObject;

import app.route.CountedIntPair;
import app.route.FlagClickListener;
import app.route.HeaderRowViewHolder;
import app.route.IntPair;
import app.route.LabelViewHolder;
import app.route.LegViewHolder;
import app.route.LineRouteViewHolder;
import app.route.RouteActionClickListener;
import app.route.RouteItemClickListener;
import app.route.RouteResultsFragment;
import app.route.SchematicRowViewHolder;
import app.route.SchematicStopViewHolder;
import app.route.SchematicTimeViewHolder;
import app.route.SchematicViewHolder;
import app.route.SimpleTextViewHolder;
import app.route.StopClickListener;
import app.route.SpanMatcher;
import app.route.TimePickerViewModel;
import app.route.TimeViewHolder;
import app.route.TransferViewHolder;
import app.route.TripTimesViewHolder;

import app.text.StringHelpers;

import app.ui.ColorResolver;

import app.util.ScreenUtils;

/**
 * Extends the raw RecyclerView.Adapter, so holders arrive typed as RecyclerView.ViewHolder. Each
 * bind branch casts to the holder class that onCreateViewHolder builds for that view type, so the
 * two switches must agree on the type-to-class mapping.
 */
public final class RouteListAdapter extends RecyclerView.Adapter {
   /**
    * Optional. When it is null, or its isIconsEnabled returns false, type 4 rows bind the LineView
    * without setting icon data.
    */
   public IconSet lineIconSource;
   /**
    * The route currently shown. When it is null, onBindViewHolder returns before touching any
    * holder.
    */
   public Route route;
   /**
    * Gives station names, the stations array searched for intermediate stop codes, and service
    * JSON for legs that carry no inline "service" object.
    */
   public StationGraph stopRepository;
   public RouteResultsFragment rowViewFactory;
   /**
    * One IntPair per row: start is the view type and end is the index of the route leg the row
    * belongs to. A type 6 row must be a CountedIntPair, because binding reads its count as an
    * index into the leg's intermediate stops.
    */
   public ArrayList items = new ArrayList();

   /**
    * Formats the string resource chosen by arrival with second as the first argument and first as
    * the second. It then bolds and tints the first occurrence of each string with the color
    * resolved from the view's theme attribute. The plain text, without spans, becomes the content
    * description.
    */
   public static void highlightTwoMatches(TextView view, String first, String second, boolean arrival) {
      Context context = view.getContext();
      String text = context.getString(arrival ? 2131951708 : 2131952283, second, first);
      // If the formatted text were "At 08:15 Mon" with first "08:15" and second "Mon", the ranges
      // are 3 to 8 and 9 to 12.
      int firstStart = text.indexOf(first);
      int firstEnd = text.indexOf(first) + first.length();
      int secondStart = text.indexOf(second);
      int secondEnd = text.indexOf(second) + second.length();
      SpannableStringBuilder builder = new SpannableStringBuilder(text);
      // A string that is not found gives a start of -1, so its spans are skipped and the other
      // string can still be styled.
      if (firstStart >= 0 && firstEnd >= firstStart) {
         builder.setSpan(new StyleSpan(Typeface.BOLD), firstStart, firstEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         builder.setSpan(new ForegroundColorSpan(ColorResolver.getColorFromView(view, 2130968879)), firstStart, firstEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      if (secondStart >= 0 && secondEnd >= secondStart) {
         builder.setSpan(new StyleSpan(Typeface.BOLD), secondStart, secondEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         builder.setSpan(new ForegroundColorSpan(ColorResolver.getColorFromView(view, 2130968879)), secondStart, secondEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      view.setText(builder);
      view.setContentDescription(text);
   }

   /**
    * Single-string form of highlightTwoMatches: formats the resource chosen by arrival with match,
    * styles the first occurrence of match, and keeps the unstyled text as the content description.
    */
   public static void highlightMatch(TextView view, String match, boolean arrival) {
      Context context = view.getContext();
      String text = context.getString(arrival ? 2131951707 : 2131952282, match);
      int start = text.indexOf(match);
      int end = text.indexOf(match) + match.length();
      SpannableStringBuilder builder = new SpannableStringBuilder(text);
      // When match is absent, start is -1 and the text is set without spans.
      if (start >= 0 && end >= start) {
         builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         builder.setSpan(new ForegroundColorSpan(ColorResolver.getColorFromView(view, 2130968879)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      view.setText(builder);
      view.setContentDescription(text);
   }

   /**
    * Returns the leg index stored in the row. ArrayList.get throws for a position outside items.
    */
   public final int getRouteIndex(int position) {
      return ((IntPair) items.get(position)).end;
   }

   /**
    * Rebuilds items from scratch for newRoute and notifies the view of a full data change. Rows
    * for each leg follow the order in which the view types are added below.
    */
   public final void setRoute(Route newRoute) {
      route = newRoute;
      ArrayList rows = items;
      // Cleared before the null check, so setRoute(null) leaves an empty list and a route field of
      // null.
      rows.clear();
      if (newRoute == null) {
         notifyDataSetChanged();
      } else {
         // Worked example with a transit leg 0 that has stops and a final walking leg 1: the rows
         // are (1,0), (7,0), (4,0), (5,0), (11,0), (9,1), (13,1). A walking leg 0 adds no type 1
         // or 7 row.
         for (int index = 0; index < newRoute.legCount(); ++index) {
            if (newRoute.getLeg(index).isWalking()) {
               // A walking first leg gets a type 12 row before its type 9 header, and a walking
               // last leg gets a type 13 row after it. A single walking leg gets all three rows.
               if (index == 0) {
                  rows.add(new IntPair(12, index));
               }

               rows.add(new IntPair(9, index));
               if (index == newRoute.legCount() - 1) {
                  rows.add(new IntPair(13, index));
               }
            } else {
               // Only the first transit leg gets the type 1 row and a type 7 start row. Later
               // transit legs use type 10, which binds the same holder class but a different
               // schematic position.
               if (index == 0) {
                  rows.add(new IntPair(1, index));
                  rows.add(new IntPair(7, index));
               } else {
                  rows.add(new IntPair(10, index));
               }

               rows.add(new IntPair(4, index));
               String[] stops = newRoute.getLeg(index).getIntermediateStops();
               // The type 5 row is added only when the leg has a non-empty intermediate stop
               // array. A null array adds nothing, so case 5 can rely on a non-null array.
               if (stops != null && stops.length > 0) {
                  rows.add(new IntPair(5, index));
               }

               // The last transit leg ends with a type 8 stop row and a type 3 summary row. Other
               // transit legs end with a type 11 row.
               if (index == newRoute.legCount() - 1) {
                  rows.add(new IntPair(8, index));
                  rows.add(new IntPair(3, index));
               } else {
                  rows.add(new IntPair(11, index));
                  // A connector row is added only between two transit legs. It is type 14 when the
                  // next leg's JSON has has_wait set to true, and type 2 otherwise. When the next
                  // leg walks, that leg's own header row follows directly.
                  if (!newRoute.getLeg(index + 1).isWalking()) {
                     if (newRoute.getLeg(index + 1).json.optBoolean("has_wait", false)) {
                        rows.add(new IntPair(14, index));
                     } else {
                        rows.add(new IntPair(2, index));
                     }
                  }
               }
            }
         }

         notifyDataSetChanged();
      }
   }

   @Override
   public final int getItemCount() {
      return items.size();
   }

   @Override
   public final int getItemViewType(int position) {
      ArrayList rows = items;
      return position >= rows.size() ? 2 : ((IntPair) rows.get(position)).start;
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (route == null) {
         return;
      }
      JourneyLeg leg = route.getLeg(this.getRouteIndex(position));
      JSONObject service = leg.json.optJSONObject("service");
      // The repository lookup happens for every row type whose leg lacks an inline service,
      // including walking rows.
      JSONObject serviceJson = service == null ? stopRepository.findService(leg.getServiceId()).json : service;

      ServiceInfo serviceInfo = new ServiceInfo(serviceJson);
      switch (holder.getItemViewType()) {
         // Type 1 row, first transit leg: shows its departure time with a day label when the date
         // is not today.
         case 1: {
            SimpleTextViewHolder simpleHolder = (SimpleTextViewHolder) holder;
            TextView title = simpleHolder.label;
            String departure = leg.getDepartureTime(title.getContext());
            holder.itemView.setOnClickListener(new FlagClickListener(0, leg, this));
            // An absent or empty departure string shows a fixed resource text for both the text
            // and the content description.
            if (departure != null && departure.length() != 0) {
               Date date = leg.getDepartureDate();
               if (date == null) {
                  highlightMatch(title, departure, false);
               } else {
                  Calendar calendar = Calendar.getInstance();
                  calendar.setTime(date);
                  // On the same calendar day as now the time alone is shown; otherwise the
                  // formatted date is highlighted next to it.
                  if (TimePickerViewModel.daysBetween(Calendar.getInstance(), calendar) == 0) {
                     highlightMatch(title, departure, false);
                  } else {
                     highlightTwoMatches(title, departure, TimePickerViewModel.formatDayLabel(title.getContext(), date, true), false);
                  }
               }
            } else {
               title.setText(title.getContext().getString(2131952281));
               title.setContentDescription(title.getContext().getString(2131952281));
            }

            // This layout's value field is always hidden.
            simpleHolder.value.setVisibility(View.GONE);
            break;
         }
         // Type 2 connector between transit legs without a wait: formats the end station of this
         // leg into the resource text and styles its first occurrence.
         case 2: {
            TimeViewHolder timeHolder = (TimeViewHolder) holder;
            String endName = leg.getEndStationName(stopRepository);
            String text = timeHolder.primaryText.getContext().getString(2131951736, endName);
            int start = text.indexOf(endName);
            int end = text.indexOf(endName) + endName.length();
            holder.itemView.setOnClickListener(new StopClickListener(this, position, 5));
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            if (start >= 0 && end >= start) {
               builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               builder.setSpan(new ForegroundColorSpan(ColorResolver.getColorFromView(timeHolder.primaryText, 2130968879)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            timeHolder.primaryText.setText(builder);
            timeHolder.primaryText.setContentDescription(text);
            timeHolder.secondaryText.setVisibility(View.GONE);
            break;
         }
         // Type 3 summary after the last transit leg. If the leg has an arrival time it is shown
         // like the type 1 departure, with arrival resources. Otherwise the total route duration
         // is shown.
         case 3: {
            TextView label = ((LabelViewHolder) holder).label;
            String arrival = leg.getArrivalTime(label.getContext());
            holder.itemView.setOnClickListener(new StopClickListener(this, position, 7));
            if (arrival != null && arrival.length() != 0) {
               Date date = leg.getArrivalDate();
               if (date == null) {
                  highlightMatch(label, arrival, true);
                  break;
               }
               Calendar calendar = Calendar.getInstance();
               calendar.setTime(date);
               if (TimePickerViewModel.daysBetween(Calendar.getInstance(), calendar) == 0) {
                  highlightMatch(label, arrival, true);
                  break;
               }
               highlightTwoMatches(label, arrival, TimePickerViewModel.formatDayLabel(label.getContext(), date, true), true);
               break;
            }

            // Styles the duration inside the formatted summary text when no arrival time exists.
            ArrayList spans = new ArrayList();
            spans.add(new StyleSpan(Typeface.BOLD));
            spans.add(new ForegroundColorSpan(ColorResolver.getColorFromView(label, 2130968879)));
            int totalMinutes = route.durationMinutes();
            String text;
            SpannableStringBuilder builder;
            // Example: 135 minutes gives hours 2 and minutes 15, so the two-argument resource is
            // used. 120 minutes gives minutes 0, so the hours-only resource is used. 45 minutes
            // takes the quantity-string branch.
            if (totalMinutes >= 60) {
               int hours = totalMinutes / 60;
               int minutes = totalMinutes % 60;
               if (minutes == 0) {
                  String duration = label.getContext().getResources().getString(2131952401, Integer.valueOf(hours));
                  text = label.getContext().getString(2131951709, duration);
                  builder = new SpannableStringBuilder(text);
                  SpanMatcher.applyToFirst(builder, duration, spans);
               } else {
                  String hoursText = StringHelpers.concatWithInt(hours, "");
                  String minutesText = StringHelpers.concatWithInt(minutes, "");
                  String duration = label.getResources().getString(2131952402, Integer.valueOf(hours), Integer.valueOf(minutes));
                  text = label.getContext().getString(2131951709, duration);
                  builder = new SpannableStringBuilder(text);
                  SpanMatcher.apply(builder, hoursText, spans, false);
                  // New span instances are needed for the minutes, because attaching a span object
                  // already in the builder would move it instead of adding a second styled range.
                  ArrayList minuteSpans = new ArrayList();
                  minuteSpans.add(new StyleSpan(Typeface.BOLD));
                  minuteSpans.add(new ForegroundColorSpan(ColorResolver.getColorFromView(label, 2130968879)));
                  SpanMatcher.apply(builder, minutesText, minuteSpans, true);
               }
            } else {
               String duration = label.getContext().getResources().getQuantityString(2131820551, route.durationMinutes(), Integer.valueOf(route.durationMinutes()));
               text = label.getContext().getString(2131951709, duration);
               builder = new SpannableStringBuilder(text);
               SpanMatcher.applyToFirst(builder, duration, spans);
            }

            label.setText(builder);
            label.setContentDescription(text);
            break;
         }
         // Type 4 line row: sets the LineView's service, icon data and corner radius, and widens
         // it to its desired width. It then shows the leg duration, the line name or walking
         // label, and the headsign.
         case 4: {
            LineRouteViewHolder lineHolder = (LineRouteViewHolder) holder;
            IconSet iconSource = lineIconSource;
            LineView lineView = lineHolder.lineView;
            if (iconSource != null && iconSource.isIconsEnabled()) {
               lineView.setIconData(lineIconSource.getIconData(serviceInfo.name, serviceInfo.getMode()));
            }

            holder.itemView.setOnClickListener(new FlagClickListener(1, leg, this));
            lineView.setRadiusPixels(ScreenUtils.dpToPx(16.0F));
            lineView.setService(serviceInfo);
            // Measuring first lets getDesiredWidth report a width for the new service. That width
            // is then written into the layout params, and requestLayout applies it.
            lineView.measure(-2, -2);
            lineView.getLayoutParams().width = lineView.getDesiredWidth();
            lineView.requestLayout();
            int legMinutes = route.getLeg(this.getRouteIndex(position)).getDurationMinutes();
            TextView timeText = lineHolder.timeText;
            String duration;
            // Example: 75 minutes gives 1 and 15 through the two-argument resource, and 60 gives 1
            // through the hours-only resource. Under 60, the quantity string is chosen by count
            // and then passed through String.format with the same number.
            if (legMinutes >= 60) {
               int hours = legMinutes / 60;
               int minutes = legMinutes % 60;
               if (minutes == 0) {
                  duration = timeText.getContext().getResources().getString(2131951832, Integer.valueOf(hours));
               } else {
                  duration = timeText.getContext().getResources().getString(2131951833, Integer.valueOf(hours), Integer.valueOf(minutes));
               }

               timeText.setText(duration);
            } else {
               duration = String.format(timeText.getContext().getResources().getQuantityString(2131820548, legMinutes, Integer.valueOf(legMinutes)), Integer.valueOf(legMinutes));
               timeText.setText(duration);
            }

            TextView stationText = lineHolder.stationText;
            // For a walking service, the label is a fixed text and the content description adds
            // the duration computed above. Otherwise the line name is shown, tinted with
            // line_background_color when that JSON key is non-empty.
            if (serviceInfo.isWalking()) {
               stationText.setText(stationText.getContext().getString(2131952393));
               stationText.setContentDescription(stationText.getContext().getString(2131952248) + " " + duration);
            } else {
               String lineColor = serviceInfo.json.optString("line_background_color");
               stationText.setText(serviceInfo.name);
               stationText.setContentDescription(serviceInfo.name);
               if (lineColor.length() > 0) {
                  stationText.setTextColor(Color.parseColor(lineColor));
               }
            }

            String headsign = leg.json.optString("headsign");
            // The platform field shows the headsign inside a resource text, with the headsign
            // styled, and is hidden when the leg has no headsign.
            if (headsign.length() > 0) {
               String headsignText = timeText.getContext().getString(2131952263, headsign);
               lineHolder.platformText.setVisibility(View.VISIBLE);
               int start = headsignText.indexOf(headsign);
               int end = headsignText.indexOf(headsign) + headsign.length();
               SpannableStringBuilder builder = new SpannableStringBuilder(headsignText);
               if (start >= 0 && end >= start) {
                  builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                  builder.setSpan(new ForegroundColorSpan(ColorResolver.getColorFromView(lineHolder.platformText, 2130968879)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               }

               lineHolder.platformText.setText(builder);
            } else {
               lineHolder.platformText.setVisibility(View.GONE);
            }

            lineHolder.schematic.bind(serviceInfo, SchematicView.RowPosition.LINE);
            break;
         }
         // Type 5 row: a caption counting the leg's intermediate stops. Its text, description and
         // leading icon depend on whether the next row is a type 6 stop row.
         case 5: {
            SchematicViewHolder schematicHolder = (SchematicViewHolder) holder;
            IntPair row = (IntPair) items.get(position);
            int stopCount = route.getLeg(row.end).getIntermediateStops().length;
            // Reads position + 1 without a bounds check. In a list built by setRoute, a type 5 row
            // is always followed by at least the leg's end row.
            int nextType = ((IntPair) items.get(position + 1)).start;
            TextView caption = schematicHolder.caption;
            if (nextType == 6) {
               caption.setText(caption.getContext().getResources().getQuantityText(2131820546, stopCount));
               caption.setContentDescription(caption.getContext().getString(2131951657, Integer.valueOf(stopCount)));
               // In right-to-left layouts the icon goes in the end slot so it stays on the leading
               // side.
               if (ScreenUtils.isRtl()) {
                  caption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131230943, 0);
               } else {
                  caption.setCompoundDrawablesWithIntrinsicBounds(2131230943, 0, 0, 0);
               }
            } else {
               caption.setText(String.format(String.valueOf(caption.getContext().getResources().getQuantityText(2131820547, stopCount)), Integer.valueOf(stopCount)));
               caption.setContentDescription(caption.getContext().getString(2131951658, Integer.valueOf(stopCount)));
               if (ScreenUtils.isRtl()) {
                  caption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131230932, 0);
               } else {
                  caption.setCompoundDrawablesWithIntrinsicBounds(2131230932, 0, 0, 0);
               }
            }

            // The click listener receives the row itself, so it can tell which leg the caption
            // belongs to.
            caption.setOnClickListener(new RouteActionClickListener(2, this, row));
            schematicHolder.schematic.bind(serviceInfo, SchematicView.RowPosition.LINE);
            break;
         }
         // Type 6 row: one intermediate stop, chosen by row.count from the leg's stop array. It
         // shows the station's name when a station with that code exists.
         case 6: {
            SchematicTimeViewHolder stopHolder = (SchematicTimeViewHolder) holder;
            CountedIntPair row = (CountedIntPair) items.get(position);
            String stopName = route.getLeg(this.getRouteIndex(position)).getIntermediateStops()[row.count];
            Station[] stations = stopRepository.stations;
            int stationCount = stations.length;
            Station station = null;

            // Linear scan over every station comparing codes. If no code matches, the raw stop
            // string from the leg is shown as is.
            for (int index = 0; index < stationCount; ++index) {
               Station candidate = stations[index];
               if (stopName.equals(candidate.code)) {
                  station = candidate;
                  break;
               }
            }

            if (station != null) {
               stopName = station.name;
            }

            holder.itemView.setOnClickListener(new StopClickListener(this, position, 0));
            stopHolder.caption.setText(stopName);
            View caption = stopHolder.caption;
            caption.setContentDescription(caption.getContext().getString(2131952246, stopName));
            stopHolder.schematic.bind(serviceInfo, SchematicView.RowPosition.INTERMEDIATE);
            int stopCount = route.getLeg(row.end).getIntermediateStops().length;
            // The holder keeps the stop's index within the leg.
            stopHolder.shiftCount = row.count;
            break;
         }
         // Start-of-leg row: type 7 for the first transit leg and type 10 for a transit leg
         // reached by a change, which picks the START or START_FROM_CHANGE schematic.
         case 7:
         case 10: {
            SchematicStopViewHolder startHolder = (SchematicStopViewHolder) holder;
            // Stores the resolved start name in the repository under the leg's start station id
            // before the same name is read again for display.
            stopRepository.cacheStationName(route.getLeg(this.getRouteIndex(position)).getStartStationId(), route.getLeg(this.getRouteIndex(position)).getStartStationName(stopRepository));
            String startName = route.getLeg(this.getRouteIndex(position)).getStartStationName(stopRepository);
            startHolder.nameText.setText(startName);
            View nameText = startHolder.nameText;
            nameText.setContentDescription(nameText.getContext().getString(2131952247, route.getLeg(this.getRouteIndex(position)).getStartStationName(stopRepository)));
            SchematicView.RowPosition rowPosition = holder.getItemViewType() == 7 ? SchematicView.RowPosition.START
                  : SchematicView.RowPosition.START_FROM_CHANGE;
            startHolder.schematic.bind(serviceInfo, rowPosition);
            holder.itemView.setOnClickListener(new StopClickListener(this, position, 4));
            String departure = leg.getDepartureTime(startHolder.nameText.getContext());
            if (departure != null && departure.length() > 0) {
               startHolder.detailText.setText(departure);
               startHolder.detailText.setVisibility(View.VISIBLE);
               break;
            }

            // INVISIBLE instead of GONE keeps the detail's space, so rows with and without times
            // line up.
            startHolder.detailText.setVisibility(View.INVISIBLE);
            break;
         }
         // End-of-leg row: type 8 for the last transit leg and type 11 before a change, selecting
         // the END or END_TO_CHANGE schematic.
         case 8:
         case 11:
            try {
               SchematicRowViewHolder endHolder = (SchematicRowViewHolder) holder;
               endHolder.nameText.setText(route.getLeg(this.getRouteIndex(position)).getEndStationName(stopRepository));
               View nameText = endHolder.nameText;
               nameText.setContentDescription(nameText.getContext().getString(2131952245, route.getLeg(this.getRouteIndex(position)).getEndStationName(stopRepository)));
               endHolder.schematic.bind(serviceInfo, holder.getItemViewType() == 8 ? SchematicView.RowPosition.END : SchematicView.RowPosition.END_TO_CHANGE);
               holder.itemView.setOnClickListener(new RouteItemClickListener(position, leg, this));
               String arrival = leg.getArrivalTime(endHolder.nameText.getContext());
               if (arrival != null && arrival.length() > 0) {
                  endHolder.detailText.setText(arrival);
                  endHolder.detailText.setVisibility(View.VISIBLE);
                  break;
               }

               endHolder.detailText.setVisibility(View.INVISIBLE);
               break;
            } catch (Exception exception) {
               exception.printStackTrace();
               break;
            }
         // Type 9 header for a walking leg: styles the start and end station names inside the
         // formatted text and shows the leg duration when it is positive.
         case 9: {
            HeaderRowViewHolder headerHolder = (HeaderRowViewHolder) holder;
            String startName = leg.getStartStationName(stopRepository);
            String endName = leg.getEndStationName(stopRepository);
            holder.itemView.setOnClickListener(new StopClickListener(this, position, 1));
            TextView firstText = headerHolder.firstText;
            String text = firstText.getContext().getString(2131952392, startName, endName);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // The start name is located with indexOf and the end name with lastIndexOf. When both
            // names are the same string, two separate occurrences get styled instead of one twice.
            int startNameEnd = text.indexOf(startName) + startName.length();
            builder.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(startName), startNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ColorResolver.getColorFromView(firstText, 2130968879)), text.indexOf(startName), startNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int endNameEnd = text.lastIndexOf(endName) + endName.length();
            builder.setSpan(new StyleSpan(Typeface.BOLD), text.lastIndexOf(endName), endNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ColorResolver.getColorFromView(firstText, 2130968879)), text.lastIndexOf(endName), endNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            firstText.setText(builder);
            int legMinutes = route.getLeg(this.getRouteIndex(position)).getDurationMinutes();
            // A duration of zero or less hides the second line.
            if (legMinutes > 0) {
               String duration = String.format(firstText.getContext().getResources().getQuantityString(2131820548, legMinutes, Integer.valueOf(legMinutes)), Integer.valueOf(legMinutes));
               headerHolder.secondText.setText(duration);
               headerHolder.secondText.setVisibility(View.VISIBLE);
            } else {
               headerHolder.secondText.setVisibility(View.GONE);
            }

            // The third field of this header layout is not used for walking legs.
            headerHolder.thirdText.setVisibility(View.GONE);
            break;
         }
         // Type 12 row before a first walking leg: the start station name as title, the departure
         // time as detail, and a subtitle formatted like the type 1 row.
         case 12: {
            TransferViewHolder transferHolder = (TransferViewHolder) holder;
            String startName = leg.getStartStationName(stopRepository);
            TextView title = transferHolder.title;
            title.setText(startName);
            title.setContentDescription(leg.getStartStationName(stopRepository));
            holder.itemView.setOnClickListener(new StopClickListener(this, position, 2));
            String departureDetail = leg.getDepartureTime(title.getContext());
            transferHolder.detail.setText(departureDetail);
            String departure = leg.getDepartureTime(title.getContext());
            TextView subtitle = transferHolder.subtitle;
            if (departure != null && departure.length() != 0) {
               Date date = leg.getDepartureDate();
               if (date == null) {
                  highlightMatch(subtitle, departure, false);
                  break;
               }
               Calendar calendar = Calendar.getInstance();
               calendar.setTime(date);
               // Same calendar-day comparison as the type 1 row, applied to the first walking
               // leg's departure.
               if (TimePickerViewModel.daysBetween(Calendar.getInstance(), calendar) == 0) {
                  highlightMatch(subtitle, departure, false);
                  break;
               }
               highlightTwoMatches(subtitle, departure, TimePickerViewModel.formatDayLabel(subtitle.getContext(), date, true), false);
               break;
            }

            // Without a departure time the subtitle falls back to the same fixed text as type 1.
            subtitle.setText(subtitle.getContext().getString(2131952281));
            subtitle.setContentDescription(subtitle.getContext().getString(2131952281));
            break;
         }
         // Type 13 row after a last walking leg: the end station as title, the arrival time as
         // detail, and a subtitle built like the type 3 row.
         case 13: {
            LegViewHolder legHolder = (LegViewHolder) holder;
            String endName = leg.getEndStationName(stopRepository);
            TextView title = legHolder.title;
            title.setText(endName);
            title.setContentDescription(leg.getEndStationName(stopRepository));
            holder.itemView.setOnClickListener(new StopClickListener(this, position, 7));
            String arrivalDetail = leg.getArrivalTime(title.getContext());
            legHolder.detail.setText(arrivalDetail);
            String arrival = leg.getArrivalTime(title.getContext());
            TextView subtitle = legHolder.subtitle;
            if (arrival != null && arrival.length() != 0) {
               Date date = leg.getArrivalDate();
               if (date == null) {
                  highlightMatch(subtitle, arrival, true);
                  break;
               }
               Calendar calendar = Calendar.getInstance();
               calendar.setTime(date);
               if (TimePickerViewModel.daysBetween(Calendar.getInstance(), calendar) == 0) {
                  highlightMatch(subtitle, arrival, true);
                  break;
               }
               highlightTwoMatches(subtitle, arrival, TimePickerViewModel.formatDayLabel(subtitle.getContext(), date, true), true);
               break;
            }

            // Without an arrival time the subtitle shows the total route duration, using the same
            // resources and hour/minute split as type 3.
            ArrayList spans = new ArrayList();
            spans.add(new StyleSpan(Typeface.BOLD));
            spans.add(new ForegroundColorSpan(ColorResolver.getColorFromView(subtitle, 2130968879)));
            int totalMinutes = route.durationMinutes();
            String text;
            SpannableStringBuilder builder;
            if (totalMinutes >= 60) {
               int hours = totalMinutes / 60;
               int minutes = totalMinutes % 60;
               if (minutes == 0) {
                  String duration = subtitle.getContext().getResources().getString(2131952401, Integer.valueOf(hours));
                  text = subtitle.getContext().getString(2131951709, duration);
                  builder = new SpannableStringBuilder(text);
                  SpanMatcher.applyToFirst(builder, duration, spans);
               } else {
                  String hoursText = StringHelpers.concatWithInt(hours, "");
                  String minutesText = StringHelpers.concatWithInt(minutes, "");
                  String duration = subtitle.getResources().getString(2131952402, Integer.valueOf(hours), Integer.valueOf(minutes));
                  text = subtitle.getContext().getString(2131951709, duration);
                  builder = new SpannableStringBuilder(text);
                  SpanMatcher.apply(builder, hoursText, spans, false);
                  ArrayList minuteSpans = new ArrayList();
                  minuteSpans.add(new StyleSpan(Typeface.BOLD));
                  minuteSpans.add(new ForegroundColorSpan(ColorResolver.getColorFromView(subtitle, 2130968879)));
                  SpanMatcher.apply(builder, minutesText, minuteSpans, true);
               }
            } else {
               String duration = subtitle.getContext().getResources().getQuantityString(2131820551, route.durationMinutes(), Integer.valueOf(route.durationMinutes()));
               text = subtitle.getContext().getString(2131951709, duration);
               builder = new SpannableStringBuilder(text);
               SpanMatcher.applyToFirst(builder, duration, spans);
            }

            subtitle.setText(builder);
            subtitle.setContentDescription(text);
            break;
         }
         // Type 14 connector before a transit leg that has has_wait set: the end station text as
         // in type 2, plus a wait line.
         case 14: {
            TripTimesViewHolder tripHolder = (TripTimesViewHolder) holder;
            String endName = leg.getEndStationName(stopRepository);
            TextView primaryText = tripHolder.primaryText;
            String text = primaryText.getContext().getString(2131951736, endName);
            int start = text.indexOf(endName);
            int end = text.indexOf(endName) + endName.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            if (start >= 0 && end >= start) {
               builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               builder.setSpan(new ForegroundColorSpan(ColorResolver.getColorFromView(primaryText, 2130968879)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.itemView.setOnClickListener(new StopClickListener(this, position, 6));
            primaryText.setText(builder);
            primaryText.setContentDescription(text);
            // In a list built by setRoute, the row after a type 14 row is always the next leg's
            // type 10 row, so getRouteIndex(position + 1) gives that next leg. A missing
            // internal_wait_time shows as 0.
            tripHolder.secondaryText.setVisibility(View.GONE);

            // wait time of the following leg
            int waitTime = route.getLeg(this.getRouteIndex(position + 1)).json.optInt("internal_wait_time", 0);
            TextView tertiaryText = tripHolder.tertiaryText;
            Context context = tertiaryText.getContext();
            tertiaryText.setText(context.getString(2131952391, String.valueOf(waitTime)));
            break;
         }
         default:
            break;
      }

   }

   /**
    * Inflates the layout for the view type without attaching it to the parent. Types 7 and 10
    * share a layout, and so do 8 and 11. An unknown type returns null.
    */
   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
      View view;
      switch (viewType) {
         case 1:
            view = LayoutInflater.from(group.getContext()).inflate(2131558681, group, false);
            return new SimpleTextViewHolder(view);
         case 2:
            view = LayoutInflater.from(group.getContext()).inflate(2131558673, group, false);
            return new TimeViewHolder(view);
         case 3:
            view = LayoutInflater.from(group.getContext()).inflate(2131558675, group, false);
            // The type 3 holder gets its label through findViewById after construction. Case 3
            // binding reads that field.
            LabelViewHolder labelHolder = new LabelViewHolder(view);
            labelHolder.label = (TextView) view.findViewById(2131362791);
            return labelHolder;
         case 4:
            view = LayoutInflater.from(group.getContext()).inflate(2131558678, group, false);
            return new LineRouteViewHolder(view);
         case 5:
            view = LayoutInflater.from(group.getContext()).inflate(2131558676, group, false);
            return new SchematicViewHolder(view);
         case 6:
            view = LayoutInflater.from(group.getContext()).inflate(2131558677, group, false);
            return new SchematicTimeViewHolder(view);
         case 7:
         case 10:
            view = LayoutInflater.from(group.getContext()).inflate(2131558680, group, false);
            return new SchematicStopViewHolder(view);
         case 8:
         case 11:
            view = LayoutInflater.from(group.getContext()).inflate(2131558679, group, false);
            return new SchematicRowViewHolder(view);
         case 9:
            view = LayoutInflater.from(group.getContext()).inflate(2131558682, group, false);
            return new HeaderRowViewHolder(view);
         case 12:
            view = LayoutInflater.from(group.getContext()).inflate(2131558685, group, false);
            return new TransferViewHolder(view);
         case 13:
            view = LayoutInflater.from(group.getContext()).inflate(2131558684, group, false);
            return new LegViewHolder(view);
         case 14:
            view = LayoutInflater.from(group.getContext()).inflate(2131558674, group, false);
            return new TripTimesViewHolder(view);
         default:
            return null;
      }
   }
}
