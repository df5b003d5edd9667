// Stand-in for Timeline-View (com.github.vipulasri:timelineview), which no registry here serves: only the members this app calls.
// Java, because the app's Kotlin code sets the marker both as `marker = ...` and as `setMarker(...)`.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One step of a timeline: a marker in the middle, a line leading in before it and a line leading
 * out after it. The line runs top to bottom, or left to right when the view is wider than tall.
 * Line types for {@link #initLine}: 0 a middle step (both lines), 1 the first step (no line in),
 * 2 the last step (no line out), 3 a single step (no lines).
 */
public class TimelineView extends View {

    private static final int FIRST = 1;
    private static final int LAST = 2;
    private static final int ONLY = 3;

    private final Paint startPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint endPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private boolean showStartLine = true;
    private boolean showEndLine = true;

    public TimelineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        startPaint.setColor(Color.GRAY);
        startPaint.setStrokeWidth(2 * density);
        endPaint.setColor(Color.GRAY);
        endPaint.setStrokeWidth(2 * density);
        dotPaint.setColor(Color.GRAY);
    }

    public Drawable getMarker() {
        return marker;
    }

    public void setMarker(@Nullable Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    /** Shows or hides the lines before and after the marker for the given line type. */
    public void initLine(int lineType) {
        showStartLine = lineType != FIRST && lineType != ONLY;
        showEndLine = lineType != LAST && lineType != ONLY;
        invalidate();
    }

    public void setStartLineColor(int color, int lineType) {
        startPaint.setColor(color);
        initLine(lineType);
    }

    public void setEndLineColor(int color, int lineType) {
        endPaint.setColor(color);
        initLine(lineType);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        boolean vertical = h >= w;
        int size = Math.min(Math.min(w, h), (int) (24 * getResources().getDisplayMetrics().density));
        int cx = getPaddingLeft() + w / 2;
        int cy = getPaddingTop() + h / 2;
        int left = cx - size / 2;
        int top = cy - size / 2;

        if (vertical) {
            if (showStartLine) canvas.drawLine(cx, getPaddingTop(), cx, top, startPaint);
            if (showEndLine) canvas.drawLine(cx, top + size, cx, getHeight() - getPaddingBottom(), endPaint);
        } else {
            if (showStartLine) canvas.drawLine(getPaddingLeft(), cy, left, cy, startPaint);
            if (showEndLine) canvas.drawLine(left + size, cy, getWidth() - getPaddingRight(), cy, endPaint);
        }

        if (marker != null) {
            marker.setBounds(left, top, left + size, top + size);
            marker.draw(canvas);
        } else {
            canvas.drawCircle(cx, cy, size / 2f, dotPaint);
        }
    }
}
