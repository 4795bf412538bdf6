/*
 * Draws a journey as a horizontal bar whose segments are as wide as each leg's minutes. Ridden
 * legs are solid rounded bars with a line icon or coloured label above; walking legs are a row of
 * dots with a walking icon. setRoute pulls the station graph and route from the view model, and
 * onSizeChanged derives every size from the view height. Both call setUp, which only builds the
 * leg list once a width is known and needs routeData set. setUp fills legs with colours, icons,
 * durations and start minutes, then widens short legs; onDraw reads that list, mirroring the bar
 * for right-to-left layouts.
 */
package com.melvovio.isubway.routing;

import app.search.Route;

import app.jobs.ServiceInfo;
import app.jobs.StationGraph;

import app.route.LegPaintState;

import app.routing.RoutingViewModel;

import app.subscription.Logger;

import app.util.ScreenUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melvovio.isubway.R;
import com.melvovio.isubway.view.LineView;

import java.util.ArrayList;

import org.json.JSONObject;

public class HorizontalRouteSchematicView extends View {
    private static final String TAG = "HorizontalRouteSchematicView";
    public RoutingViewModel routeData;
    public StationGraph stationGraph;
    public Route journey;
    /**
     * One entry per journey leg, rebuilt by setUp. In each entry, radius holds the leg's length in
     * whole minutes and padding the minute at which it starts.
     */
    public final ArrayList<LegPaintState> legs = new ArrayList<>();
    public final Paint faintPaint = new Paint();
    public final Paint whitePaint = new Paint();
    public final Paint blackPaint = new Paint();
    public final Paint greyPaint  = new Paint();
    public int viewWidth = 0;
    public int viewHeight = 0;
    public int topPadding = 0;
    public int lineThickness = 0;
    public int circleSize = 0;
    public int dotSize = 0;
    public int innerRadius = 0;
    public int dotRadius = 0;
    public static final int dpUnit = (int) ScreenUtils.dpToPx(1.0f);
    public final int sidePadding = (int) ScreenUtils.dpToPx(16.0f);
    /**
     * Holds a whole number stored as a float; it stays zero until setUp sees a positive total.
     */
    public float pixelsPerMinute = 0.0f;
    /**
     * Sum of leg minutes, with zero-minute legs counted as one. Widening short legs moves minutes
     * between legs and leaves this sum unchanged.
     */
    public int totalDuration = 0;

    public HorizontalRouteSchematicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each leg's start is the running sum of earlier durations: durations 10, 5, 20 give starts 0,
     * 10, 15 and an end at 35. With strict set, non-last legs are also lengthened before summing.
     * A visible leg gains 6 minutes, and an invisible leg followed by an invisible leg gains 3 and
     * gives its follower 3.
     */
    private void setLegStartTimes(boolean strict) {
        Logger.a(TAG, "setLegStartTimes");

        int cumulativeDuration = 0;

        for (int i=0; i<legs.size(); i++) {

            legs.get(i).padding = cumulativeDuration;

            if (strict && (i < legs.size() - 1)) {
                if (legs.get(i).visible) {
                    legs.get(i).radius += 3 * 2;
                }
                else if (!(legs.get(i + 1).visible)) {
                    legs.get(i).radius += 3;
                    legs.get(i + 1).radius += 3;
                }
            }

            String buffer = "setLegStartTimes leg[" +
                    i +
                    "] start[" +
                    cumulativeDuration +
                    "] duration[" +
                    legs.get(i).radius +
                    "]";
            Logger.a(TAG, buffer);
            cumulativeDuration += legs.get(i).radius;
        }
        Logger.a(TAG, "setLegStartTimes end at[" + cumulativeDuration + "]");

    }

    public final void setUp() {
        // Before the first onSizeChanged the width is zero and nothing is built; the later size
        // callback runs setUp again.
        if (viewWidth == 0) {
            Logger.a(TAG, "setUpInternal not ready yet");
            return;
        }

        faintPaint.setColor(this.getContext().getColor(R.color.faint_grey_line));
        faintPaint.setAntiAlias(true);
        faintPaint.setAlpha(127);

        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);
        whitePaint.setAlpha(255);

        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);
        blackPaint.setAlpha(255);

        greyPaint.setColor(Color.DKGRAY);
        greyPaint.setAntiAlias(true);
        greyPaint.setAlpha(255);

        // Legs are cleared before the null check, so a missing route leaves an empty list and
        // onDraw falls back to the placeholder bar.
        legs.clear();
        if (journey == null) return;

        totalDuration = 0;

        for (int i=0; i<journey.legCount(); i++) {
            Logger.a(TAG, "leg is " + journey.getLeg(i).getServiceId());
            LegPaintState nextLeg = new LegPaintState();
            nextLeg.visible = false;
            JSONObject lineData = journey.getLeg(i).json.optJSONObject("service");
            if (lineData == null) {
                // Legs without a service object take their line data from the service in the
                // graph, so stationGraph must be set before this runs.
                JSONObject serviceData = stationGraph.findService(journey.getLeg(i).getServiceId()).json;
                lineData = serviceData;
            }

            ServiceInfo lineInfo = new ServiceInfo(lineData);

            String bgColor = lineData.optString("line_background_color");
            // A missing colour falls back to grey; a non-empty value that Color.parseColor cannot
            // read makes it throw.
            nextLeg.color = bgColor.length() > 0 ? Color.parseColor(bgColor) : Color.GRAY;

            nextLeg.radius = journey.getLeg(i).getDurationMinutes();
            // Zero-minute legs count as one minute, so each leg keeps a non-zero width.
            if (journey.getLeg(i).getDurationMinutes() == 0) {
                nextLeg.radius = 1;
            }

            totalDuration += nextLeg.radius;

            String lineIcon = routeData.getRouteOptions().getIconData(lineInfo.name, lineInfo.getMode());
            if (lineIcon != null) {
                byte[] iconBytes = Base64.decode(lineIcon, Base64.DEFAULT);
                nextLeg.icon = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
            }

            // Label text colour prefers label_content_color, then line_content_color, and defaults
            // to white below.
            String txtColor = lineData.optString("label_content_color", "");
            if (txtColor.length() == 0) {
                txtColor = lineData.optString("line_content_color", "");
            }

            nextLeg.label = lineInfo.shortCode();
            nextLeg.textPaint = new Paint();
            nextLeg.textPaint.setAlpha(255);
            if (txtColor.length() > 0) {
                nextLeg.textPaint.setColor(Color.parseColor(txtColor));
            }
            else {
                nextLeg.textPaint.setColor(Color.WHITE);
            }
            nextLeg.textPaint.setTextAlign(Paint.Align.CENTER);
            nextLeg.textPaint.setAntiAlias(true);
            Typeface typeface = Typeface.create(Typeface.DEFAULT, 1);
            nextLeg.textPaint.setTypeface(typeface);

            if (nextLeg.label != null) {
                // Text size comes from half the icon band. With lineThickness 40, a one-character
                // label gets 28 and longer labels get 20.
                if (nextLeg.label.length() == 1) {
                    nextLeg.textPaint.setTextSize((float) ((lineThickness / 2) * 1.4));
                }
                else {
                    nextLeg.textPaint.setTextSize((float) (lineThickness / 2));
                }
            }

            // Walking legs are the only ones marked visible; onDraw paints them as dots with the
            // walking icon above instead of a solid bar.
            if (lineInfo.isWalking()) {
                nextLeg.visible = true;

                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.walking_person_icon);
                // The drawable is rasterised at its intrinsic size, and onDraw later scales it
                // into the icon band.
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas iconCanvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, iconCanvas.getWidth(), iconCanvas.getHeight());
                drawable.draw(iconCanvas);

                nextLeg.icon = bitmap;
            }
            else {
                // Other legs get an icon rendered by LineView, with half the icon band size passed
                // in.
                nextLeg.icon = LineView.render(this.getContext(), routeData, lineInfo, lineThickness / 2);
            }

            nextLeg.linePaint = new Paint();
            nextLeg.linePaint.setColor(nextLeg.color);
            nextLeg.linePaint.setAlpha(255);
            nextLeg.linePaint.setAntiAlias(true);

            Logger.a(TAG, "setUpInternal added leg");
            legs.add(nextLeg);
        }

        // Any leg makes this positive, since each counts at least one minute. Example: width 1080
        // with 48-pixel side padding and 40 minutes gives 984 / 40 = 24 pixels per minute, leaving
        // 24 pixels for onDraw to spread.
        if (totalDuration > 0) {
            // whole pixels only; the leftover width is shared between the legs when drawing
            pixelsPerMinute = (viewWidth - (sidePadding * 2)) / totalDuration;
            Logger.a(TAG, "setUpInternal total width = " + viewWidth);
            Logger.a(TAG, "setUpInternal journey duration = " + totalDuration);
            Logger.a(TAG, "setUpInternal pixels per minute = " + pixelsPerMinute);

            // Starts are set once before widening, and each successful steal recomputes them.
            setLegStartTimes(false);

            // First and last legs must reach (dotRadius + innerRadius) * 2 pixels and middle legs
            // dotRadius * 3. With dotRadius 29 and innerRadius 11, that is 80 and 87.
            int endMinWidth = (dotRadius * 2) + (innerRadius * 2);
            int minWidth = dotRadius * 3;
            for (int i=0; i<legs.size(); i++) {
                boolean steal = true;
                Logger.a(TAG, "setUpInternal leg [" + i + "] duration = " + legs.get(i).radius);
                // A leg below its minimum takes one minute at a time from the longest leg until it
                // is wide enough. Example at 24 pixels per minute and minimum 87: durations 30, 1,
                // 9 become 27, 4, 9, since 4 * 24 = 96 passes.
                while (steal) {
                    int pixels = (int) (((float) legs.get(i).radius) * pixelsPerMinute);
                    String buffer = "leg [" +
                            i +
                            "] duration[" +
                            legs.get(i).radius +
                            "] pixels[" +
                            pixels +
                            "] minWidth[" +
                            (i == 0 || i == legs.size() - 1 ? endMinWidth : minWidth) +
                            "] steal?[" +
                            (pixels < (i == 0 || i == legs.size() - 1 ? endMinWidth : minWidth)) +
                            "]";
                    Logger.a(TAG, buffer);

                    if (pixels >= (i == 0 || i == legs.size() - 1 ? endMinWidth : minWidth)) {
                        steal = false;
                        Logger.a(TAG, "leg [" + i + "] will not steal");
                    } else {
                        Logger.a(TAG, "leg [" + i + "] wants to steal");
                        // pinch from the rich legs or end attempt

                        int richestPrice = legs.get(i).radius;
                        int richestId = i;

                        buffer = "stealFromTheRich poor leg[" +
                                i +
                                "] duration[" +
                                richestPrice +
                                "]";
                        Logger.a(TAG, buffer);

                        // The strict comparison never picks a leg of equal length, so the search
                        // only moves away from the short leg when some leg is strictly longer.
                        for (int j=0; j<legs.size(); j++) {
                            if (richestPrice < legs.get(j).radius) {
                                richestPrice = legs.get(j).radius;
                                richestId = j;
                            }
                        }

                        buffer = "stealFromTheRich richest leg[" +
                                richestId +
                                "] duration[" +
                                richestPrice +
                                "]";
                        Logger.a(TAG, buffer);

                        // Moving one minute keeps totalDuration unchanged. If no leg is longer
                        // than the short one, widening stops and that leg stays below its minimum.
                        if (richestId != i) {
                            // make the poor richer
                            legs.get(richestId).radius--;
                            legs.get(i).radius++;
                            setLegStartTimes(false);

                            buffer = "stealFromTheRich leg[" +
                                    i +
                                    "] stole";
                            Logger.a(TAG, buffer);
                        } else {
                            steal = false;
                            buffer = "stealFromTheRich leg[" +
                                    i +
                                    "] did not steal";
                            Logger.a(TAG, buffer);
                        }
                    }
                }
            }
        }
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Logger.a(TAG, "onDraw");
        // With no legs, or in the layout editor, a placeholder is drawn: a faint rounded bar
        // across the line band and a faint circle in the icon band.
        if (this.isInEditMode() || legs.size() == 0) {
            if (isInEditMode()) {
                faintPaint.setColor(Color.GRAY);
                faintPaint.setAlpha(255);
                faintPaint.setAntiAlias(true);
            }
            canvas.drawRoundRect((float) sidePadding, (float) (topPadding + lineThickness + topPadding), (float) (viewWidth - sidePadding), (float) ((topPadding + lineThickness + topPadding) + circleSize), (float) (lineThickness / 2), (float) (lineThickness / 2), faintPaint);
            canvas.drawCircle((float) (((viewWidth - sidePadding) / 2) + sidePadding), (float) (topPadding + (lineThickness / 2)), (float) (lineThickness / 2), faintPaint);
            return;
        }

        // Right-to-left layouts mirror the canvas about its centre for the bar, dots and markers.
        // Labels are drawn after restore with mirrored coordinates, so their text reads normally.
        boolean rtl = ScreenUtils.isRtl();
        canvas.save();
        if (rtl) {
            canvas.scale(-1.0f, 1.0f, viewWidth / 2.0f, viewHeight / 2.0f);
        }

        // Multiplying by a fully transparent colour clears the canvas before drawing.
        canvas.drawColor(0, PorterDuff.Mode.MULTIPLY);

        // Width left over from whole-pixel rounding is shared equally among the legs. Example: 40
        // minutes at 24 pixels in 1080 with 48-pixel padding leaves 24 pixels, so three legs get 8
        // each and the last leg ends at 1032.
        int lastLeftBoundary = (int) (legs.get(legs.size() - 1).padding * pixelsPerMinute);
        int maxLegWidth = (int) ((legs.get(legs.size() - 1).radius * pixelsPerMinute) + lastLeftBoundary);
        int spaceLeft = (viewWidth - maxLegWidth) - (sidePadding * 2);
        int spaceBetweenLegs = spaceLeft / legs.size();

        for (int i=0; i<legs.size(); i++) {

            // Leg i starts after i shares of leftover space and is one share wider, so each right
            // edge equals the next leg's left edge.
            int leftBoundary = (int) ((legs.get(i).padding * pixelsPerMinute) + sidePadding + (spaceBetweenLegs * i));
            int rightBoundary = (int) ((legs.get(i).radius * pixelsPerMinute) + leftBoundary + spaceBetweenLegs);

            if (!legs.get(i).visible) {
                // A ridden leg is a rounded bar in the line colour across the line band, which
                // starts topPadding below the icon band.
                canvas.drawRoundRect((float) leftBoundary, (float) (topPadding + lineThickness + topPadding), (float) rightBoundary, (float) ((topPadding + lineThickness + topPadding) + circleSize), (float) (lineThickness / 2), (float) (lineThickness / 2), legs.get(i).linePaint);
            }
            else {
                int legSize = legs.size();
                int distance = rightBoundary - leftBoundary;
                String buffer = "space for walking dots [" + distance + "] rect [0]";
                Logger.a(TAG, buffer);

                buffer = "space for all [" + distance + "] radius [" + dotRadius * 4 + "]";
                Logger.a(TAG, buffer);

                int dotSpace = distance - (dotRadius * 4);

                int dotsWidthNeeded = dotSize + (dpUnit * 2);
                // Dots are dotSize wide with 2 dp gaps. Example: 120 pixels with 20-pixel dots and
                // a 6-pixel gap gives 4 dots, starting half a dot in from the left edge.
                int numberDots = distance / dotsWidthNeeded;

                buffer = "number of walking dots = " + numberDots;
                Logger.a(TAG, buffer);

                int extraPadding = circleSize - dotSize;
                int xPos = leftBoundary + (dotSize / 2);
                for (int j = 0; j < numberDots; j++) {
                    float xPosf = (float) xPos;
                    // Adding half of extraPadding, then the dot radius, places each dot's centre
                    // on the middle of the circleSize-high line band.
                    float yPosf = (float) (topPadding + lineThickness + topPadding + (extraPadding / 2));
                    int CIRCLE_RADIUS = dotSize / 2;
                    float circleRadiusf = (float) CIRCLE_RADIUS;
                    canvas.drawCircle(xPosf, yPosf + circleRadiusf, circleRadiusf, legs.get(i).linePaint);
                    xPos = xPos + dotSize + (dpUnit * 2);
                }

                // The walking icon is scaled into a square lineThickness wide, centred over the
                // leg, and drawn inside the mirrored canvas.
                int textXPos = (rightBoundary + leftBoundary) / 2;
                float iconXMinf = textXPos - (lineThickness / 2);
                float iconYMinf = topPadding;
                float iconXMaxf = textXPos + (lineThickness / 2);
                float iconYMaxf = topPadding + lineThickness;

                RectF iconRect = new RectF(iconXMinf, iconYMinf, iconXMaxf, iconYMaxf);

                Bitmap icon = legs.get(i).icon;
                if (icon != null) {
                    canvas.drawBitmap(icon, (Rect) null, iconRect, (Paint) null);
                }
            }
        }

        // A walking first leg has no bar to round off its start, so a full circle in its colour is
        // drawn there; the white start dot is drawn in every case.
        if (legs.get(0).visible) {
            int startCapX = (circleSize / 2) + sidePadding;
            int startCapY = topPadding + lineThickness + topPadding + (circleSize / 2);
            int startCapRadius = circleSize / 2;
            canvas.drawCircle((float) startCapX, (float) startCapY, (float) startCapRadius, legs.get(0).linePaint);
        }
        int startDotX = (circleSize / 2) + sidePadding;
        int startDotY = topPadding + lineThickness + topPadding + (circleSize / 2);
        canvas.drawCircle((float) startDotX, (float) startDotY, (float) innerRadius, whitePaint);

        if (legs.get(legs.size() - 1).visible) {
            // This x equals the last leg's right edge, because that leg's start plus its duration
            // is totalDuration; the circle is drawn one radius inside it.
            float endCapX = (pixelsPerMinute * totalDuration) + sidePadding + (legs.size() * spaceBetweenLegs);
            int endCapY = topPadding + lineThickness + topPadding + (circleSize / 2);
            float endCapRadius = circleSize / 2;
            canvas.drawCircle(endCapX - endCapRadius, (float) endCapY, endCapRadius, legs.get(legs.size() - 1).linePaint);
        }
        String endCircleBuffer = "onDraw endCircle at [" + (pixelsPerMinute * totalDuration + sidePadding - circleSize / 2) + "] radius [" + (circleSize / 2) + "]";
        Logger.a(TAG, endCircleBuffer);
        float endDotX = (pixelsPerMinute * totalDuration) + sidePadding + (legs.size() * spaceBetweenLegs);
        float endDotRadius = circleSize / 2;
        canvas.drawCircle(endDotX - endDotRadius, (float) ((topPadding + lineThickness + topPadding) + (circleSize / 2)), (float) innerRadius, whitePaint);

        // Each change between legs gets a black disc of dotRadius under a white disc of circleSize
        // / 2 at the next leg's left edge. This leaves a ring about 4 dp wide, for example radii
        // 29 and 17.
        for (int i2=1; i2<legs.size(); i2++) {
            int changeX = (int) ((legs.get(i2).padding * pixelsPerMinute) + sidePadding) + (i2 * spaceBetweenLegs);
            getResources();
            String changeBuffer = "onDraw change at [" + changeX + "] radius [" + (circleSize / 2) + "]";
            canvas.drawCircle((float) changeX, (float) ((topPadding + lineThickness + topPadding) + (circleSize / 2)), (float) dotRadius, blackPaint);
            float changeXf = (float) changeX;
            int changeY = topPadding + lineThickness + topPadding + (circleSize / 2);
            float changeRadius = circleSize / 2;
            canvas.drawCircle(changeXf, (float) changeY, changeRadius, whitePaint);
            Logger.a(TAG, changeBuffer);
        }
        // Restoring ends the mirroring, so the label pass below mirrors its x positions itself.
        canvas.restore();

        for (int i3 = 0; i3 < legs.size(); i3++) {

            int leftEdge = (int) ((legs.get(i3).padding * pixelsPerMinute) + sidePadding + (spaceBetweenLegs * i3));
            int rightEdge = (int) ((legs.get(i3).radius * pixelsPerMinute) + leftEdge + spaceBetweenLegs);

            // Mirrors the leg's span: an edge at x moves to viewWidth - x, which swaps left and
            // right.
            if (rtl) {
                int tempLBnd = leftEdge;
                leftEdge = viewWidth - rightEdge;
                rightEdge = viewWidth - tempLBnd;
            }

            // Only ridden legs get a label here; walking icons were already drawn in the mirrored
            // pass.
            if (!legs.get(i3).visible) {
                int labelX = (rightEdge + leftEdge) / 2;
                // A line icon is drawn at its own pixel size, centred on the leg and top-aligned
                // in the icon band; without one, a coloured circle with the short code is drawn
                // instead.
                if (legs.get(i3).icon != null) {
                    float iconLeft = (float) (labelX - (legs.get(i3).icon.getWidth() / 2));
                    float iconTop = (float) topPadding;
                    float iconRight = (float) (labelX + (legs.get(i3).icon.getWidth() / 2));
                    float iconBottom = (float) (topPadding + legs.get(i3).icon.getHeight());
                    canvas.drawBitmap(legs.get(i3).icon, (Rect) null, new RectF(iconLeft, iconTop, iconRight, iconBottom), legs.get(i3).linePaint);
                } else {
                    float circleX = (float) labelX;
                    int circleY = topPadding + (lineThickness / 2);
                    int circleRadius = lineThickness / 2;
                    canvas.drawCircle(circleX, (float) circleY, (float) circleRadius, legs.get(i3).linePaint);
                    // The baseline is the band centre minus half of descent plus ascent; since
                    // ascent is negative, this centres the glyphs vertically.
                    int yText = (int) ((topPadding + (lineThickness / 2)) - ((legs.get(i3).textPaint.descent() + legs.get(i3).textPaint.ascent()) / 2.0f));
                    if (legs.get(i3).label != null) {
                        canvas.drawText(legs.get(i3).label, (float) labelX, (float) yText, legs.get(i3).textPaint);
                    }
                }
            }
        }
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        String buffer = "onSizeChanged viewWidth [" + this.viewWidth + "]";
        Logger.a(TAG, buffer);

        viewWidth = w;
        viewHeight = h;

        // All sizes derive from the height. For h = 100: circleSize 34, lineThickness 40,
        // topPadding 6 and dotSize 20, so the icon band spans 6 to 46 and the line band 52 to 86.
        // dotRadius adds 4 dp to half the band and innerRadius removes 2 dp.
        circleSize = (int) (h * .34);

        lineThickness = (int) (h * .4);
        topPadding = (int) (h * .06);
        dotSize = (int) (circleSize * .6);
        dotRadius = (int) ((circleSize / 2) + (getResources().getDisplayMetrics().density * 4.0f));
        innerRadius = (int) ((circleSize / 2) - (getResources().getDisplayMetrics().density * 2.0f));

        // Legs are rebuilt because pixelsPerMinute, text sizes and icon sizes depend on the new
        // dimensions.
        setUp();
    }

    public void setRoute(RoutingViewModel viewModel) {
        Logger.a(TAG, "setRoute");
        routeData = viewModel;

        // Both values are read once from the view model into the fields setUp uses. A null route
        // makes setUp leave the list empty, so onDraw shows the placeholder.
        stationGraph = (StationGraph) routeData.routeData.getValue();
        journey = (Route) routeData.getRouteResult().getValue();

        setUp();
    }
}
