/*
 * ImageSpan that holds its drawable only weakly, fetching it again from getDrawable whenever the
 * reference has been cleared. draw shifts the drawable vertically using the paint's font metrics
 * and the line bottom. getSize reports the drawable's right bound as the width and copies the
 * paint's metrics into fm, so the line height follows the text rather than the image.
 */
package span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public final class DrawableImageSpan extends ImageSpan {
   /**
    * Weak cache of getDrawable(); it is null before first use and may be cleared by the collector
    * at any time.
    */
   public WeakReference drawableRef;

   public DrawableImageSpan(Drawable drawable, int verticalAlignment) {
      super(drawable, verticalAlignment);
   }

   @Override
   public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
      WeakReference ref = this.drawableRef;
      Drawable drawable;
      if (ref != null) {
         drawable = (Drawable)ref.get();
      } else {
         drawable = null;
      }

      // Both draw and getSize refill the cache this way, so either can run first.
      if (drawable == null) {
         drawable = this.getDrawable();
         this.drawableRef = new WeakReference(drawable);
      }

      // save and restore keep the translation from affecting later drawing on the canvas.
      canvas.save();
      int intrinsicHeight = drawable.getIntrinsicHeight();
      int ascent = paint.getFontMetricsInt().ascent;
      int descent = paint.getFontMetricsInt().descent;
      int offset = bottom - drawable.getBounds().bottom;
      // Example: height 40, ascent -30 and descent 8 give (40 - 8 - 30) / 2 = 1 plus the offset,
      // and integer division truncates odd sums.
      canvas.translate(x, (float)((intrinsicHeight - descent + ascent) / 2 + offset));
      drawable.draw(canvas);
      canvas.restore();
   }

   @Override
   public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
      WeakReference ref = this.drawableRef;
      Drawable drawable;
      if (ref != null) {
         drawable = (Drawable)ref.get();
      } else {
         drawable = null;
      }

      if (drawable == null) {
         drawable = this.getDrawable();
         this.drawableRef = new WeakReference(drawable);
      }

      Rect bounds = drawable.getBounds();
      // Copying the paint's metrics keeps the image from enlarging the line's ascent or descent.
      if (fm != null) {
         Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
         fm.ascent = metrics.ascent;
         fm.descent = metrics.descent;
         fm.top = metrics.top;
         fm.bottom = metrics.bottom;
      }

      // The advance is bounds.right, which equals the drawable's width only when its bounds start
      // at left 0.
      return bounds.right;
   }
}
