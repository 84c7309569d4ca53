/*
 * Applies the same typeface and size changes to the paint for both drawing and measuring, so the
 * measured text matches the drawn text. The size is converted from sp to pixels once, in the
 * constructor.
 */
package widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

/**
 * Sets a typeface and, when the size is above 0, a text size in sp. A null typeface keeps the
 * paint's own.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;
    /**
     * 0 means the paint's size is left alone; the one-argument constructor always leaves it at 0.
     */
    private final float textSizePx;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
        this.textSizePx = 0;
    }

    public CustomTypefaceSpan(Typeface typeface, Context context, float textSizeSp) {
        this.typeface = typeface;
        // Example: 14 sp on a display with a scaledDensity of 2 gives 28 px. A size of 0 or below
        // stays 0, and in that case the context is not used.
        this.textSizePx = textSizeSp > 0
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.getResources().getDisplayMetrics())
                : 0;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        if (textSizePx > 0) {
            paint.setTextSize(textSizePx);
        }
    }
}
