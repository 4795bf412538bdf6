/*
 * Mutable holder for a map marker's icon, offsets, tag, title, code, bounds and rectangles; the
 * label mode defaults to ADD_TEXT.
 */
package app.map;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public final class MarkerInfo {
    public Bitmap icon;
    public int offsetX;
    public int offsetY;
    public String tag;
    public String title;
    public String code;
    public RectF bounds;
    public LabelMode mode = LabelMode.ADD_TEXT;
    public Rect fromRect;
    public Rect toRect;
}
