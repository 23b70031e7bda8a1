/*
 * A ReplacementSpan that measures and draws its key in place of the characters it covers. It
 * records the covered range each time the layout calls it.
 */
package com.cybezo.comments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Shows a stored mention such as "@[42:Ann]" as its display key "@Ann" while the text keeps the
 * stored form. The span remembers where it was last measured or drawn: getStart() is its start and
 * getEnd() its end in the text.
 */
public class TextReplaceSpan extends ReplacementSpan {
    private final String key;
    /**
     * Stays -1 until the span is first measured or drawn.
     */
    private int start = -1;
    private int end = -1;

    public TextReplaceSpan(String key) {
        this.key = key;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        this.start = start;
        this.end = end;
        // The width is the key's measured width rounded up, so 41.2 px gives 42. fm is left
        // untouched, so the line keeps the paint's own height.
        return (int) Math.ceil(paint.measureText(key));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        this.start = start;
        this.end = end;
        // Drawn at x on baseline y with the text's own paint, so the key takes the surrounding
        // style.
        canvas.drawText(key, x, y, paint);
    }
}
