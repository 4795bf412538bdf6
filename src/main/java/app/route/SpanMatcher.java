package app.route;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.List;

/**
 * Styles one occurrence of a text inside a built string: the first, or the last when asked.
 * Nothing is styled when the text does not occur.
 */
public final class SpanMatcher {
    private SpanMatcher() {
    }

    public static void applyToFirst(SpannableStringBuilder builder, String text, List spans) {
        apply(builder, text, spans, false);
    }

    public static void apply(SpannableStringBuilder builder, String text, List spans, boolean last) {
        String whole = builder.toString();
        int start = last ? whole.lastIndexOf(text) : whole.indexOf(text);
        if (start < 0) {
            return;
        }
        for (Object span : spans) {
            builder.setSpan(span, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
