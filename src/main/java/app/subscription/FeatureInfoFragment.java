/*
 * Builds one page of the feature pager. It converts the page height passed in the arguments from
 * pixels to dp, switches to a compact layout when that height is below 160 dp, and fills in the
 * title, description and tinted icon from resource ids in the arguments.
 */
package app.subscription;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvovio.isubway.R;

import app.ui.ColorResolver;

public class FeatureInfoFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dividing by densityDpi / 160 turns pixels into dp: 480 px on a 480-dpi screen gives 480
        // / 3 = 160 dp, which keeps the regular layout. The metrics come from the system, not from
        // the fragment's context.
        int pageHeight = (int)(((float)this.getArguments().getInt("height"))
                / (((float)Resources.getSystem().getDisplayMetrics()
                .densityDpi / 160.0f))); // height in dp

        // The style is applied before inflation so that the views resolve theme attributes such as
        // colorSubscriptionFeatureIcon against it. The purchase dialog is built with the same
        // style id.
        this.getContext().getTheme().applyStyle(2132017686, true);
        View mainView = inflater.inflate(2131558714, container, false);

        // if small layout in use
        if(pageHeight < 160 && pageHeight > 0) {
            // When this runs, the first inflated view is dropped and replaced.
            mainView = inflater.inflate(2131558715, container, false);
        }

        String title = this.getString(this.getArguments().getInt("title"));
        String description = this.getString(this.getArguments().getInt("text"));
        TextView titleView = mainView.findViewById(R.id.feature_title);
        TextView detailsView = mainView.findViewById(R.id.feature_details);
        ImageView imageView = mainView.findViewById(R.id.feature_image);

        titleView.setText(title);
        detailsView.setText(description);
        imageView.setImageResource(this.getArguments().getInt("drawable"));

        // SRC_IN repaints the icon in the theme colour and keeps the icon's alpha shape.
        imageView.setColorFilter(ColorResolver.getColorFromView(imageView, R.attr.colorSubscriptionFeatureIcon), PorterDuff.Mode.SRC_IN);
        imageView.setContentDescription(title);
        return mainView;
    }
}
