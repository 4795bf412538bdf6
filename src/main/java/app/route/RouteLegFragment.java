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

/**
 * Shows one step of a route, picked from the activity-scoped RouteStepsViewModel by the "position"
 * argument. The step is shown as text with bold stop names and, for rides, an inline line icon.
 */
public class RouteLegFragment extends Fragment {
    public RouteStepsViewModel vm2;
    public RoutingViewModel rv;
    public ImageView icon;
    public TextView leg;
    public int position;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_route_leg, viewGroup, false);
        Logger.log("c", "onCreateView");
        // The result is not kept. The call only creates MainViewModel in the activity scope if it
        // is not there yet.
        new ViewModelProvider(getActivity()).get(MainViewModel.class);
        this.rv = new ViewModelProvider(getActivity()).get(RoutingViewModel.class);
        this.vm2 = new ViewModelProvider(getActivity()).get(RouteStepsViewModel.class);
        // The fragment needs a "position" argument that indexes into legs; otherwise get throws.
        this.position = getArguments().getInt("position");
        this.icon = (ImageView) view.findViewById(R.id.icon);
        this.leg = (TextView) view.findViewById(R.id.leg);
        RouteStepsViewModel stepsViewModel = this.vm2;
        if (stepsViewModel != null) {
            ArrayList legs = stepsViewModel.legs;
            if (legs != null) {
                RouteLeg routeLeg = (RouteLeg) legs.get(this.position);
                // In right-to-left locales the icon is turned 180 degrees to follow the reading
                // direction.
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                    icon.setRotation(180.0f);
                }
                // A leg of any other type leaves the inflated layout unchanged.
                if (routeLeg instanceof StartLeg) {
                    StartLeg firstLeg = (StartLeg) routeLeg;
                    JSONObject jSONObject = firstLeg.serviceJson;
                    ServiceInfo serviceInfo = new ServiceInfo(jSONObject);
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bus_figma_small, null));
                    String string = getString(R.string.leg_walk_to_dep, new Object[]{firstLeg.getStartName()});
                    String endName = firstLeg.getEndName();
                    String str = serviceInfo.name;
                    String string2 = getString(R.string.leg_ride_desc, new Object[]{str, endName});
                    // The second paragraph is a walk line when either the leg mode or the service
                    // is a walk; otherwise it is the ride description naming the line.
                    String s2 = string + "\n\n" + (
                            "WALK".equals(firstLeg.mode) || serviceInfo.isWalking() ? getString(R.string.leg_walk_from_station, firstLeg.getEndName()) : string2);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(s2);
                    // The line name is replaced by its line icon
                    if (str != null && str.length() > 0 && s2.contains(str) && !serviceInfo.isWalking() && !"WALK".equals(firstLeg.mode)) {
                        Drawable bitmapDrawable = new BitmapDrawable(getResources(), LineView.render(getActivity(), this.rv, serviceInfo, ((int) ScreenUtils.dpToPx(10.0f))));
                        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
                        // Only the first occurrence of the line name is swapped, and line
                        // spacing grows to 1.1 only when an icon goes in.
                        spannableStringBuilder.setSpan(new DrawableImageSpan(bitmapDrawable, 1), s2.indexOf(str), str.length() + s2.indexOf(str), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        leg.setLineSpacing(0.0f, 1.1f);
                    }
                    // Both names must occur in the text, because indexOf would return -1 and
                    // setSpan rejects a negative start.
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), s2.indexOf(firstLeg.getStartName()), firstLeg.getStartName().length() + s2.indexOf(firstLeg.getStartName()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), s2.indexOf(firstLeg.getEndName()), firstLeg.getEndName().length() + s2.indexOf(firstLeg.getEndName()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    leg.setText(spannableStringBuilder);
                    // The spoken description always uses the ride wording with the accessible line
                    // name, even when the visible text shows a walk.
                    leg.setContentDescription(string + "\n\n" + (getString(R.string.leg_ride_desc, serviceInfo.getAccessibleName(), firstLeg.getEndName())));
                } else if (routeLeg instanceof IntermediateLeg) {
                    // Same layout as the first leg, but with a stop icon and transfer wording in
                    // the first paragraph.
                    IntermediateLeg middleLeg = (IntermediateLeg) routeLeg;
                    JSONObject jSONObject3 = middleLeg.serviceJson;
                    ServiceInfo serviceInfo3 = new ServiceInfo(jSONObject3);
                    String string8 = getString(R.string.leg_transfer_at, new Object[]{middleLeg.getStartName()});
                    String endName = middleLeg.getEndName();
                    String str3 = serviceInfo3.name;
                    String string9 = getString(R.string.leg_ride_desc, new Object[]{str3, endName});
                    String s4 = string8 + "\n\n" + (
                            "WALK".equals(middleLeg.mode) || serviceInfo3.isWalking() ? getString(R.string.leg_walk_from_station, middleLeg.getEndName()) : string9);
                    SpannableStringBuilder spannableStringBuilder3 = new SpannableStringBuilder(s4);
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_figma, null));
                    if (str3 != null && str3.length() > 0 && s4.contains(str3) && !serviceInfo3.isWalking() && !"WALK".equals(middleLeg.mode)) {
                        Drawable bitmapDrawable2 = new BitmapDrawable(getResources(), LineView.render(getActivity(), this.rv, serviceInfo3, ((int) ScreenUtils.dpToPx(10.0f))));
                        bitmapDrawable2.setBounds(0, 0, bitmapDrawable2.getIntrinsicWidth(), bitmapDrawable2.getIntrinsicHeight());
                        spannableStringBuilder3.setSpan(new DrawableImageSpan(bitmapDrawable2, 1), s4.indexOf(str3), str3.length() + s4.indexOf(str3), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        leg.setLineSpacing(0.0f, 1.1f);
                    }
                    spannableStringBuilder3.setSpan(new StyleSpan(Typeface.BOLD), s4.indexOf(middleLeg.getStartName()), middleLeg.getStartName().length() + s4.indexOf(middleLeg.getStartName()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder3.setSpan(new StyleSpan(Typeface.BOLD), s4.indexOf(middleLeg.getEndName()), middleLeg.getEndName().length() + s4.indexOf(middleLeg.getEndName()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    leg.setText(spannableStringBuilder3);
                    leg.setContentDescription(string8 + "\n\n" + (getString(R.string.leg_ride_desc, serviceInfo3.getAccessibleName(), middleLeg.getEndName())));
                } else if (routeLeg instanceof FinalLeg) {
                    // The last leg shows only the walk from its start name, with no line icon and
                    // no content description.
                    FinalLeg lastLeg = (FinalLeg) routeLeg;
                    String string4 = getString(R.string.leg_walk_desc, new Object[]{lastLeg.getEndName()});
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.pin_circle_green_dark, null));
                    SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(string4);
                    spannableStringBuilder2.setSpan(new StyleSpan(Typeface.BOLD), string4.indexOf(lastLeg.getEndName()), lastLeg.getEndName().length() + string4.indexOf(lastLeg.getEndName()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    leg.setText(spannableStringBuilder2);
                }
            }
        }
        return view;
    }
}
