/*
 * The ring is drawn in onDraw from max and progress; setMax and setProgress store those values and
 * request a redraw.
 */
package com.cybezo.decoder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: a grey circle with the done part drawn over it, clockwise from the top.
 */
public class DonutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * The divisor for the sweep angle in onDraw.
     */
    private int max = 100;
    private int progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Values above max are capped, so they draw a full circle.
        this.progress = Math.min(progress, max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // Insets the arc box by the stroke width on each side. For example, a 100×100 view gets a
        // stroke of 10 and a box from 10 to 90.
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.GRAY);
        // The full grey track is drawn first so the progress arc paints over it.
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // -90 degrees is the top of the circle. For example, progress 25 of 100 sweeps 90 degrees
        // clockwise, ending at the right.
        canvas.drawArc(ring, -90, 360f * progress / max, false, paint);
    }
}
