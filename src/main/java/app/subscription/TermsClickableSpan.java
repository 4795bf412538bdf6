/*
 * Clickable span for the terms link. A tap opens the terms through Analytics when the fragment's
 * activity is an AppCompatActivity. When drawn, the link is bold and not underlined, in the
 * theme's link colour.
 */
package app.subscription;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.ui.ColorResolver;
import com.melvovio.isubway.R;
import analytics.Analytics;

public final class TermsClickableSpan extends ClickableSpan {
    public final TextView textView;
    public final SubscriptionFragment fragment;

    public TermsClickableSpan(SubscriptionFragment fragment, TextView textView) {
        super();
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override public final void onClick(View widget) {
        Logger.debug("w", "Tapped to read terms");
        SubscriptionFragment fragment = this.fragment;
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment returns null here, so the tap does nothing.
        if(activity instanceof AppCompatActivity) {
            Analytics.openTerms(((AppCompatActivity)fragment.getActivity()));
            return;
        }

        return;
    }

    @Override public final void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // Fake bold draws heavier strokes without needing a bold typeface.
        ds.setFakeBoldText(true);
        // The colour is resolved from the text view's theme each time the span is drawn.
        ds.setColor(ColorResolver.getColorFromView(this.textView, R.attr.colorSubscriptionLink));
    }
}
