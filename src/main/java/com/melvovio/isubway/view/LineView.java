/*
 * Renders a line badge either as a view or, through render, into a bitmap. Both paths share the
 * static draw, which stretches a decoded icon over the whole area or else draws a pill with a
 * centred label. radiusPixels sets the height, at twice its value, and the label's text size.
 * getDesiredWidth widens the badge when the label needs more room.
 */
package com.melvovio.isubway.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

import app.jobs.ServiceInfo;
import app.routing.RoutingViewModel;

/**
 * A line badge: the network's icon for the service when icons.json has one, otherwise a rounded
 * badge in the line colour with the line's label.
 */
public class LineView extends View {
    public ServiceInfo service;
    /**
     * Stays null without icon data, and the pill is drawn instead. Passing null to setIconData
     * leaves any earlier icon in place.
     */
    public Bitmap icon;
    public float radiusPixels;

    public LineView(Context context) {
        super(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconData(String iconData) {
        if (iconData != null) {
            byte[] bytes = Base64.decode(iconData, Base64.DEFAULT);
            // decodeByteArray returns null for bytes it cannot decode, which also falls back to
            // the pill.
            icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    public void setRadiusPixels(float radiusPixels) {
        this.radiusPixels = radiusPixels;
    }

    public void setService(ServiceInfo service) {
        this.service = service;
        invalidate();
    }

    /** Wide enough for the label, and never narrower than the badge is high. */
    public int getDesiredWidth() {
        if (service == null) {
            return (int) (radiusPixels * 2);
        }
        // The label width plus one radius of padding, but never less than a circle. For example,
        // radius 20 and a 25 px label give max(40, 45) = 45.
        return (int) Math.max(radiusPixels * 2, labelPaint(radiusPixels).measureText(service.shortCode()) + radiusPixels);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets the parent's measure spec cap or override the desired size.
        setMeasuredDimension(resolveSize(getDesiredWidth(), widthMeasureSpec), resolveSize((int) (radiusPixels * 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (service != null) {
            draw(canvas, icon, service, getWidth(), getHeight());
        }
    }

    /** The badge of the service as a bitmap sizePx high, for spans and the horizontal schematic. */
    public static Bitmap render(Context context, RoutingViewModel viewModel, ServiceInfo service, int sizePx) {
        // The view is never attached to a window; it only supplies the width and decodes the icon.
        LineView view = new LineView(context);
        view.setRadiusPixels(sizePx / 2f);
        view.setService(service);
        view.setIconData(viewModel.getRouteOptions().getIconData(service.name, service.getMode()));
        // Both sides are clamped to at least 1 pixel because createBitmap rejects zero. A sizePx
        // of 0 yields a 1×1 bitmap.
        int height = Math.max(sizePx, 1);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getDesiredWidth(), 1), height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), view.icon, service, bitmap.getWidth(), height);
        return bitmap;
    }

    private static void draw(Canvas canvas, Bitmap icon, ServiceInfo service, int width, int height) {
        if (icon != null) {
            // A null source rect stretches the whole icon to the badge, ignoring its aspect ratio.
            canvas.drawBitmap(icon, null, new RectF(0, 0, width, height), null);
            return;
        }
        String background = service.json.optString("line_background_color");
        String content = service.json.optString("line_content_color");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(background.length() > 0 ? Color.parseColor(background) : Color.GRAY);
        // A corner radius of half the height makes both ends semicircles.
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, paint);
        Paint text = labelPaint(height / 2f);
        text.setColor(content.length() > 0 ? Color.parseColor(content) : Color.WHITE);
        // Moving the baseline by half of descent plus ascent centres the text vertically. The
        // CENTER alignment from labelPaint centres it horizontally at width/2.
        canvas.drawText(service.shortCode(), width / 2f, height / 2f - (text.descent() + text.ascent()) / 2, text);
    }

    private static Paint labelPaint(float radius) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size equals the radius, which is half the badge height.
        paint.setTextSize(radius);
        paint.setFakeBoldText(true);
        return paint;
    }
}
