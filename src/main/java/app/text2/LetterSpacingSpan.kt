/*
 * Applies a fixed letter spacing, in ems, to spanned text. It sets the spacing for both measuring
 * and drawing, so the measured width matches the drawn glyphs.
 */
package app.text2

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class LetterSpacingSpan(val letterSpacing: Float) : MetricAffectingSpan() {

    override fun updateDrawState(paint: TextPaint) {
        paint.letterSpacing = letterSpacing
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.letterSpacing = letterSpacing
    }
}
