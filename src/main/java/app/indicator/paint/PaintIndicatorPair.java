/*
 * Holds a Paint and an Indicator together as one mutable pair; the constructor marks both as
 * non-null.
 */
package app.indicator.paint;

import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.rd.draw.data.Indicator;

public class PaintIndicatorPair {

    public Paint paint;
    public Indicator indicator;

    public PaintIndicatorPair(@NonNull Paint paint, @NonNull Indicator indicator) {
        this.paint = paint;
        this.indicator = indicator;
    }
}
