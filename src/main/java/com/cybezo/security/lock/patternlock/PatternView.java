/*
 * Draws a gridSize by gridSize grid of points and records, in order, the points a finger passes
 * over. A touch down clears the pattern, and moves add each untouched point whose circle the
 * finger enters. Lifting hands the indices to the listener, with cleared true when none were
 * touched. onDraw colours lines and points from the shared pattern list and the error flag, and
 * CirclePointPattern draws each point. Instances come only from Builder, which has to set the
 * point pattern, grid size, sizes and colours before the view is measured or drawn.
 */
package com.cybezo.security.lock.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A square grid of points joined with one finger. When the finger lifts, the listener gets the
 * points in the order touched (index row * gridSize + column). With the track hidden neither the
 * lines nor the touched points are shown, except in red after showError.
 */
public class PatternView extends View {
    public interface OnChangedListener {
        /**
         * pattens holds point indices in touch order; cleared is true only when the array is
         * empty.
         */
        void onChange(int[] pattens, boolean cleared);
    }

    private CirclePointPattern pointPattern;
    private int gridSize, buttonSize, buttonSpacing;
    private int normalColor, selectColor, errorColor, bgColor;
    private boolean trackHidden, error;
    /**
     * The contains checks before adding keep each index in the list at most once.
     */
    private final ArrayList<Integer> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnChangedListener changedListener;

    /**
     * Private, so views are made only through Builder.
     */
    private PatternView(Context context) {
        super(context);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        changedListener = listener;
    }

    public void clearPattern() {
        pattern.clear();
        error = false;
        invalidate();
    }

    /**
     * Shows the drawn points in the error colour until the pattern is cleared.
     */
    public void showError() {
        error = true;
        invalidate();
    }

    private float center(int index) {
        // Example: buttonSize 60 and spacing 20 put column 2 at 2 * 80 + 30 = 190.
        return index * (buttonSize + buttonSpacing) + buttonSize / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; gridSize 3, buttonSize 60 and spacing 20 give 3
        // * 60 + 2 * 20 = 220 pixels per side.
        int size = gridSize * buttonSize + (gridSize - 1) * buttonSpacing;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = error ? errorColor : selectColor;
        if (!trackHidden || error) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(buttonSize / 12f);
            paint.setColor(color);
            for (int i = 1; i < pattern.size(); i++) {
                int a = pattern.get(i - 1), b = pattern.get(i);
                // Index splits as column = index % gridSize and row = index / gridSize; with
                // gridSize 3, index 5 is row 1, column 2.
                canvas.drawLine(center(a % gridSize), center(a / gridSize), center(b % gridSize), center(b / gridSize), paint);
            }
        }
        for (int i = 0; i < gridSize * gridSize; i++) {
            // Points that are not shown get normalColor and no centre dot.
            boolean shown = pattern.contains(i) && (!trackHidden || error);
            pointPattern.draw(canvas, paint, center(i % gridSize), center(i / gridSize), buttonSize / 2f, bgColor,
                    shown ? color : normalColor, shown);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX(), touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing also drops the error flag, so a new attempt starts uncoloured.
                clearPattern();
                // falls through: the first point may be under the finger
            case MotionEvent.ACTION_MOVE:
                // A point joins the pattern when the finger comes within its radius.
                for (int i = 0; i < gridSize * gridSize; i++) {
                    // Every point is checked on each event, so one large move can add several
                    // points at once, in index order rather than path order.
                    if (!pattern.contains(i) && Math.hypot(touchX - center(i % gridSize), touchY - center(i / gridSize)) <= buttonSize / 2f) {
                        pattern.add(i);
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (changedListener != null) {
                    int[] points = new int[pattern.size()];
                    for (int i = 0; i < points.length; i++) {
                        points[i] = pattern.get(i);
                    }
                    // The pattern stays in place after this call until the next touch down or
                    // clearPattern.
                    changedListener.onChange(points, points.length == 0);
                }
                break;
        }
        // Returning true keeps the rest of the touch sequence coming to this view.
        return true;
    }

    public static class Builder {
        private final PatternView view;

        public Builder(Context context) {
            view = new PatternView(context);
        }

        public Builder setPointPattern(Class<? extends CirclePointPattern> pointPatternClass) {
            try {
                // newInstance needs an accessible no-argument constructor; any failure is rethrown
                // as IllegalArgumentException.
                view.pointPattern = pointPatternClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Builder setGridSize(int gridSize) {
            view.gridSize = gridSize;
            return this;
        }

        public Builder setTrackHidden(boolean trackHidden) {
            view.trackHidden = trackHidden;
            return this;
        }

        public Builder setButtonSize(int buttonSize) {
            view.buttonSize = buttonSize;
            return this;
        }

        public Builder setButtonSpacing(int buttonSpacing) {
            view.buttonSpacing = buttonSpacing;
            return this;
        }

        public Builder setColors(int normalColor, int selectColor, int errorColor, int bgColor) {
            view.normalColor = normalColor;
            view.selectColor = selectColor;
            view.errorColor = errorColor;
            view.bgColor = bgColor;
            return this;
        }

        public PatternView build() {
            return view;
        }
    }
}
