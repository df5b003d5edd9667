// Stand-in for AndroidRibbon (com.github.skydoves:androidribbon), which no registry here serves: only the members this app calls.
// Java, because the app's Kotlin code reads the ribbon both as `ribbon` and as `getRibbon()`.
package com.skydoves.androidribbon;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A {@link RibbonView} with a light band sweeping across it. */
public class ShimmerRibbonView extends FrameLayout {

    private final RibbonView ribbon;
    private final Paint shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float progress;

    public ShimmerRibbonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ribbon = new RibbonView(context, null);
        addView(ribbon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setWillNotDraw(false);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            if (isShown()) invalidate();
        });
    }

    /** The ribbon shown by this view; set its text and colour on it. */
    public RibbonView getRibbon() {
        return ribbon;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = ribbon.getWidth();
        if (width == 0 || ribbon.getVisibility() != VISIBLE) return;
        float band = width / 2f;
        float x = ribbon.getLeft() - band + progress * (width + 2 * band);
        shimmerPaint.setShader(new LinearGradient(x - band / 2, 0, x + band / 2, 0,
                new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        float radius = 4 * getResources().getDisplayMetrics().density;
        canvas.drawRoundRect(ribbon.getLeft(), ribbon.getTop(), ribbon.getRight(), ribbon.getBottom(),
                radius, radius, shimmerPaint);
    }
}
