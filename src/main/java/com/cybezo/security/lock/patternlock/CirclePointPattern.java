package com.cybezo.security.lock.patternlock;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws one point of a PatternView: a disc in the background colour with a ring, and a centre dot
 * once the point is part of the pattern.
 */
public class CirclePointPattern {
    void draw(Canvas canvas, Paint paint, float cx, float cy, float radius, int bgColor, int color, boolean selected) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(color);
        if (selected) {
            canvas.drawCircle(cx, cy, radius / 3f, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        // The ring is a twelfth of the radius wide, e.g. 2 px for a 24 px radius.
        paint.setStrokeWidth(radius / 12f);
        // The ring is drawn last so the filled disc never covers it.
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
