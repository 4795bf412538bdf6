/*
 * Fragment showing one step of a route: it reads its position from the arguments, takes the
 * matching leg from the activity-scoped RouteStepsViewModel, and fills an icon and a styled text.
 * Start and intermediate legs describe a walk or transfer, then either a ride, with the line name
 * drawn as a line icon, or a walk. The final leg shows the walk to the destination. Station names
 * are set in bold, and ride legs get an accessibility text that names the line in words.
 */
package app.route;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import android.graphics.Typeface;
import android.text.Spanned;

import com.melvovio.isubway.R;
import com.melvovio.isubway.view.LineView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import app.jobs.ServiceInfo;
import app.subscription.Logger;
import app.routing.MainViewModel;
import app.routing.RoutingViewModel;
import span.DrawableImageSpan;
import app.util.ScreenUtils;

public class RouteLegFragment extends Fragment {
    /**
     * The providers are built on getActivity(), so these view models are shared with other
     * fragments of the same activity; rv is passed to LineView.render when drawing line icons.
     */
    public RouteStepsViewModel vm2;
    public RoutingViewModel rv;
    public ImageView icon;
    public TextView leg;
    public int position;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_route_leg, container, false);
        Logger.log("c", "onCreateView");
        new ViewModelProvider(getActivity()).get(MainViewModel.class);
        this.rv = new ViewModelProvider(getActivity()).get(RoutingViewModel.class);
        this.vm2 = new ViewModelProvider(getActivity()).get(RouteStepsViewModel.class);
        // The position argument indexes legs directly, so it must lie within the list's size.
        this.position = getArguments().getInt("position");
        this.icon = (ImageView) view.findViewById(R.id.icon);
        this.leg = (TextView) view.findViewById(R.id.leg);
        RouteStepsViewModel stepsViewModel = this.vm2;
        // When the view model has no legs, the view is returned with its layout defaults.
        if (stepsViewModel != null) {
            ArrayList legs = stepsViewModel.legs;
            if (legs != null) {
                RouteLeg routeLeg = (RouteLeg) legs.get(this.position);
                // In right-to-left locales the icon is turned half a circle so it points the other
                // way.
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                    icon.setRotation(180.0f);
                }
                // Legs of any other type leave the icon and text as the layout set them.
                if (routeLeg instanceof StartLeg) {
                    StartLeg firstLeg = (StartLeg) routeLeg;
                    JSONObject serviceJson = firstLeg.serviceJson;
                    ServiceInfo serviceInfo = new ServiceInfo(serviceJson);
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bus_figma_small, null));
                    String walkText = getString(R.string.leg_walk_to_dep, new Object[]{firstLeg.getStartName()});
                    String endName = firstLeg.getEndName();
                    String lineName = serviceInfo.name;
                    String rideText = getString(R.string.leg_ride_desc, new Object[]{lineName, endName});
                    // A leg counts as walking if its mode is WALK or the service says so; then the
                    // second paragraph describes walking from the station instead of the ride, and
                    // no line icon is drawn.
                    boolean walking = "WALK".equals(firstLeg.mode) || serviceInfo.isWalking();
                    String legText = walkText + "\n\n" + (
                            walking ? getString(R.string.leg_walk_from_station, firstLeg.getEndName()) : rideText);
                    SpannableStringBuilder styledText = new SpannableStringBuilder(legText);
                    // The line name is replaced by its line icon
                    if (lineName != null && lineName.length() > 0 && legText.contains(lineName) && !walking) {
                        // The bitmap comes from LineView.render with ScreenUtils.dpToPx(10)
                        // pixels; bounds are set to the intrinsic size because a Drawable without
                        // bounds draws nothing.
                        Drawable lineIcon = new BitmapDrawable(getResources(), LineView.render(getActivity(), this.rv, serviceInfo, ((int) ScreenUtils.dpToPx(10.0f))));
                        lineIcon.setBounds(0, 0, lineIcon.getIntrinsicWidth(), lineIcon.getIntrinsicHeight());
                        // Only the first occurrence of the line name is swapped, and line
                        // spacing grows to 1.1 only when an icon goes in.
                        styledText.setSpan(new DrawableImageSpan(lineIcon, 1), legText.indexOf(lineName), lineName.length() + legText.indexOf(lineName), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        leg.setLineSpacing(0.0f, 1.1f);
                    }
                    // Both names must occur in the text, because indexOf would return -1 and
                    // setSpan rejects a negative start.
                    styledText.setSpan(new StyleSpan(Typeface.BOLD), legText.indexOf(firstLeg.getStartName()), firstLeg.getStartName().length() + legText.indexOf(firstLeg.getStartName()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    styledText.setSpan(new StyleSpan(Typeface.BOLD), legText.indexOf(firstLeg.getEndName()), firstLeg.getEndName().length() + legText.indexOf(firstLeg.getEndName()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    leg.setText(styledText);
                    // A walk is read out as its visible text; a ride names the line by its
                    // accessible name.
                    leg.setContentDescription(walking ? legText : walkText + "\n\n" + (getString(R.string.leg_ride_desc, serviceInfo.getAccessibleName(), firstLeg.getEndName())));
                } else if (routeLeg instanceof IntermediateLeg) {
                    IntermediateLeg middleLeg = (IntermediateLeg) routeLeg;
                    JSONObject serviceJson = middleLeg.serviceJson;
                    ServiceInfo serviceInfo = new ServiceInfo(serviceJson);
                    // Built the same way as the start leg, with a transfer sentence in place of
                    // the walk and a stop icon.
                    String transferText = getString(R.string.leg_transfer_at, new Object[]{middleLeg.getStartName()});
                    String endName = middleLeg.getEndName();
                    String lineName = serviceInfo.name;
                    String rideText = getString(R.string.leg_ride_desc, new Object[]{lineName, endName});
                    boolean walking = "WALK".equals(middleLeg.mode) || serviceInfo.isWalking();
                    String legText = transferText + "\n\n" + (
                            walking ? getString(R.string.leg_walk_from_station, middleLeg.getEndName()) : rideText);
                    SpannableStringBuilder styledText = new SpannableStringBuilder(legText);
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_figma, null));
                    if (lineName != null && lineName.length() > 0 && legText.contains(lineName) && !walking) {
                        Drawable lineIcon = new BitmapDrawable(getResources(), LineView.render(getActivity(), this.rv, serviceInfo, ((int) ScreenUtils.dpToPx(10.0f))));
                        lineIcon.setBounds(0, 0, lineIcon.getIntrinsicWidth(), lineIcon.getIntrinsicHeight());
                        styledText.setSpan(new DrawableImageSpan(lineIcon, 1), legText.indexOf(lineName), lineName.length() + legText.indexOf(lineName), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        leg.setLineSpacing(0.0f, 1.1f);
                    }
                    styledText.setSpan(new StyleSpan(Typeface.BOLD), legText.indexOf(middleLeg.getStartName()), middleLeg.getStartName().length() + legText.indexOf(middleLeg.getStartName()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    styledText.setSpan(new StyleSpan(Typeface.BOLD), legText.indexOf(middleLeg.getEndName()), middleLeg.getEndName().length() + legText.indexOf(middleLeg.getEndName()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    leg.setText(styledText);
                    // As for the start leg, a ride is read out with the line's accessible name.
                    leg.setContentDescription(walking ? legText : transferText + "\n\n" + (getString(R.string.leg_ride_desc, serviceInfo.getAccessibleName(), middleLeg.getEndName())));
                } else if (routeLeg instanceof FinalLeg) {
                    FinalLeg lastLeg = (FinalLeg) routeLeg;
                    // The final leg has one sentence with the destination name in bold and sets no
                    // content description, so its visible text is what gets read out.
                    String walkText = getString(R.string.leg_walk_desc, new Object[]{lastLeg.getEndName()});
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle_green_dark, null));
                    SpannableStringBuilder styledText = new SpannableStringBuilder(walkText);
                    styledText.setSpan(new StyleSpan(Typeface.BOLD), walkText.indexOf(lastLeg.getEndName()), lastLeg.getEndName().length() + walkText.indexOf(lastLeg.getEndName()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    leg.setText(styledText);
                }
            }
        }
        return view;
    }
}
