/*
 * Stand-in for MuPDF's MuPDFReaderView: shows one page of its adapter at a time; a sideways fling
 * turns the page. Subclasses follow it through the protected hooks.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Holds one child, the page at current, and replaces it on each page change instead of laying out
 * neighbouring pages and scrolling between them as MuPDF's reader does. Scrolling only calls
 * onDocMotion, pinching changes nothing and a single tap is not handled, so only flings and the
 * move methods turn pages.
 */
public class MuPDFReaderView extends FrameLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private Adapter adapter;
    private int current;
    private View currentView;

    public MuPDFReaderView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                currentView = null;
                removeAllViews();
                setDisplayedViewIndex(current);
            }
        });
    }

    /**
     * Shows page index (kept within the document).
     */
    public void setDisplayedViewIndex(int index) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, adapter.getCount() - 1));
        if (currentView != null) {
            if (index == current) {
                return;
            }
            onUnsettle(currentView);
            onMoveOffChild(current);
        }
        current = index;
        currentView = adapter.getView(index, currentView, this);
        onChildSetup(index, currentView);
        removeAllViews();
        addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onMoveToChild(index);
        onSettle(currentView);
    }

    public int getDisplayedViewIndex() {
        return current;
    }

    public View getDisplayedView() {
        return currentView;
    }

    /**
     * The view of page i while it is shown, else null.
     */
    public View getView(int i) {
        return i == current ? currentView : null;
    }

    public void moveToNext() {
        setDisplayedViewIndex(current + 1);
    }

    public void moveToPrevious() {
        setDisplayedViewIndex(current - 1);
    }

    /**
     * Runs onChildSetup again for the page shown.
     */
    public void resetupChildren() {
        if (currentView != null) {
            onChildSetup(current, currentView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    protected void onDocMotion() {
    }

    protected void onMoveToChild(int i) {
    }

    protected void onMoveOffChild(int i) {
    }

    protected void onSettle(View v) {
    }

    protected void onUnsettle(View v) {
    }

    protected void onChildSetup(int i, View v) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        onDocMotion();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX < 0) {
                moveToNext();
            } else {
                moveToPrevious();
            }
        }
        return true;
    }

    /**
     * Blank pages are not zoomed.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
