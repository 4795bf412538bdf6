/*
 * Draws, from the bound service and row position, a vertical stroke centred in the view and,
 * except on plain LINE rows, a stop circle at mid-height. bind stores both and invalidates. The
 * walking colour comes from a static value shared by every instance.
 */
package com.melvovio.isubway.routing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.jobs.ServiceInfo;

/**
 * The vertical strip of one itinerary row: the line in its service colour, with a stop circle at a
 * leg's start, end and intermediate stops. Walking legs are drawn as dots in the walking line's
 * colour.
 */
public final class SchematicView extends View {
    public enum RowPosition {START, START_FROM_CHANGE, LINE, INTERMEDIATE, END, END_TO_CHANGE}

    /**
     * Static, so one call to setWalkingLineInfo recolours walking legs in every view drawn after
     * it.
     */
    public static ServiceInfo walkingLineInfo;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ServiceInfo service;
    public RowPosition position = RowPosition.LINE;

    public SchematicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setWalkingLineInfo(ServiceInfo info) {
        walkingLineInfo = info;
    }

    public void bind(ServiceInfo service, RowPosition position) {
        this.service = service;
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (service == null) {
            return;
        }
        // A walking service borrows the walking line's colour when that is set. An empty colour
        // falls back to grey.
        ServiceInfo colourSource = service.isWalking() && walkingLineInfo != null ? walkingLineInfo : service;
        String colour = colourSource.json.optString("line_background_color");
        paint.setColor(colour.length() > 0 ? Color.parseColor(colour) : Color.GRAY);
        float x = getWidth() / 2f;
        float width = getWidth() / 4f;
        // START rows draw from the middle down and END rows from the top to the middle, so the
        // stroke begins or ends at the stop circle. Other rows span the full height.
        float top = position == RowPosition.START || position == RowPosition.START_FROM_CHANGE ? getHeight() / 2f : 0;
        float bottom = position == RowPosition.END || position == RowPosition.END_TO_CHANGE ? getHeight() / 2f : getHeight();
        paint.setStrokeWidth(width);
        if (service.isWalking()) {
            // The dots have a diameter of one width and are spaced two widths apart. In a 40 px
            // wide view the width is 10, so dots fall at top, top+20, and so on.
            for (float y = top; y < bottom; y += width * 2) {
                canvas.drawCircle(x, y, width / 2, paint);
            }
        } else {
            canvas.drawLine(x, top, x, bottom, paint);
        }
        // The stop circle has a radius of one width, twice that of a walking dot.
        if (position != RowPosition.LINE) {
            canvas.drawCircle(x, getHeight() / 2f, width, paint);
        }
    }
}
