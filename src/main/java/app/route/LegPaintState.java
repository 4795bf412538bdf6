/*
 * A plain mutable holder of drawing settings for one leg, with no logic of its own.
 */
package app.route;

import android.graphics.Bitmap;
import android.graphics.Paint;

public final class LegPaintState {
    public boolean visible;
    public Bitmap icon;
    public int radius;
    public String label;
    public Paint textPaint;
    public Paint linePaint;
    public int padding;

    public int color;
}
