package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Colours of theme attributes, with a fallback when the theme does not set the attribute.
 */
public final class ColorResolver {
    private ColorResolver() {
    }

    public static int getColorFromContext(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
        }
        return fallback;
    }

    public static int getColorFromView(View view, int attr) {
        return getColorFromContext(view.getContext(), attr, 0xFF000000);
    }
}
