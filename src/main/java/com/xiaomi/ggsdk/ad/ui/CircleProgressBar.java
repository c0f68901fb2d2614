/*
 * Draws a ring-shaped progress indicator. Each setter changes the stroke paint or the progress and
 * invalidates, so onDraw repaints an arc whose sweep is proportional to progress. The animated
 * setter feeds each interpolated value through setProgress, so every frame takes the same path.
 */
package com.xiaomi.ggsdk.ad.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that draws an arc of its progress (0 to 100), starting at the top and going clockwise.
 */
public class CircleProgressBar extends View {

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF oval = new RectF();
    public float progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke style makes drawArc paint only the ring's outline instead of a filled shape.
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 从当前进度动画到指定进度
     */
    public void setProgressWithAnimation(float progress, int durationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(this.progress, progress);
        animator.setDuration(durationMs);
        animator.addUpdateListener(animation -> setProgress((float) animation.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // stroke inside the view.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // An angle of -90 degrees is the top. A progress of 25 sweeps 360 * 25 / 100 = 90 degrees,
        // ending at the right-hand side.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
    }
}
