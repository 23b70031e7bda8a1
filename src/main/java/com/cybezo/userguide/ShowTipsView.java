/*
 * Shows a step-by-step guide as an overlay added to the activity window's decor view: it dims the
 * screen, cuts a soft-edged hole around the current step's target, and lays out that step's tip
 * view by its gravity. show checks the one-time flag through StoreUtils. After the configured
 * delay it attaches and fades in the overlay, then uses a global layout listener to compute the
 * centre and radius and build the tip layout once the target has a size. Each click reports the
 * step to the listener and advances currentStep. Past the last step, the overlay detaches and
 * resets.
 */
package com.cybezo.userguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.cybezo.config.ScreenParams;
import com.cybezo.utils.AppDebug;
import com.cybezo.zsyp.R;

public class ShowTipsView extends RelativeLayout {

    /**
     * The shape cut around a step's target: a circle from the step's centre and radius, or an
     * oval or rounded rectangle over the target's bounds.
     */
    public enum TransportMode {
        Circle, Oval, Rect
    }

    /**
     * Becomes true once computeStepPosition sees the current target with a non-zero width and
     * height. Until then, the global layout listener registered in show keeps recomputing and
     * re-laying out the step. It is reset to false after the last step, so a later show measures
     * again.
     */
    boolean targetMeasured;
    private String title;
    private String description;
    private boolean displayOneTime;
    TipsSteps[] steps;
    ShowTipsViewInterface listener;
    private int viewHeight;
    private int backgroundColor;
    private StoreUtils storeUtils;
    /**
     * Key suffix passed to StoreUtils. With the default 0, every one-time overlay that never sets
     * an id shares the key "id0".
     */
    private int displayOneTimeId = 0;
    private int delay = 0;
    /**
     * Index into steps of the step being shown. It is advanced only by clicks and reset to 0 when
     * the last step closes.
     */
    int currentStep = 0;
    private Context context;

    public ShowTipsView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ShowTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ShowTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // The overlay stays hidden until show makes it visible after its delay.
        setVisibility(View.GONE);
        setBackgroundColor(Color.TRANSPARENT);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener has no null check, so setShowTipsViewInterface must have been
                // called before the first click. It receives the tip view of the step just
                // clicked, before currentStep moves on.
                listener.onStepClicked(steps[currentStep].tipView);
                currentStep++;
                // Past the last step, the overlay detaches from the decor view, which needs
                // getContext() to be an Activity. It then resets its step and measurement state so
                // the same instance can be shown again.
                if (currentStep >= steps.length) {
                    setVisibility(View.GONE);
                    ((ViewGroup) ((Activity) getContext()).getWindow()
                            .getDecorView()).removeView(ShowTipsView.this);
                    currentStep = 0;
                    targetMeasured = false;
                    listener.onTipsClosed();
                } else {
                    // The next step is positioned and laid out straight away, without waiting for
                    // a layout pass.
                    computeStepPosition();
                    showCurrentStep();
                }
            }
        });
        storeUtils = new StoreUtils(getContext());
    }

    /**
     * Fills in any centre or radius the step left unset, writing the values back into the
     * TipsSteps object so later draws and re-shows reuse them. Example: a 200 by 80 target at
     * window location (100, 400) gets centre (200, 440) and, if its radius is not above 0, radius
     * 100.
     */
    final void computeStepPosition() {
        if (steps[currentStep].targetView.getHeight() > 0 && steps[currentStep].targetView.getWidth() > 0) {
            targetMeasured = true;
        }
        // If either coordinate is at or below zero, both are replaced with the target's centre in
        // window coordinates. A step that sets positive values for both keeps them.
        if (steps[currentStep].centerX <= 0 || steps[currentStep].centerY <= 0) {
            int[] location = new int[2];
            steps[currentStep].targetView.getLocationInWindow(location);

            int x = location[0] + steps[currentStep].targetView.getWidth() / 2;
            int y = location[1] + steps[currentStep].targetView.getHeight() / 2;

            steps[currentStep].centerX = x;
            steps[currentStep].centerY = y;
        }

        AppDebug.debug("ALEX", " ==================>>>>  X:" + steps[currentStep].centerX + " Y: " + steps[currentStep].centerY);

        // The default radius is half the target's width, whatever its height. Only Circle mode in
        // onDraw uses it.
        if (steps[currentStep].radius <= 0) {
            steps[currentStep].radius = steps[currentStep].targetView.getWidth() / 2;
        }
    }

    /**
     * Replaces the existing tip layout with a fresh full-width container. The container holds the
     * current step's tip view, is sized to the overlay's height, and is aligned by the step's
     * gravity.
     */
    final void showCurrentStep() {
        removeAllViews();
        RelativeLayout view = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams tipViewLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Only the exact combinations END|BOTTOM and START|TOP get a bottom margin of the
        // ScreenParams bottom bar height. Other gravities get none.
        if (steps[currentStep].gravity == (Gravity.END | Gravity.BOTTOM) ||
                steps[currentStep].gravity == (Gravity.START | Gravity.TOP)) {
            tipViewLp.bottomMargin = ScreenParams.bottomBarHeight;
        }

        // A step shown again (after another layout pass) takes its tip view from the old container.
        if (steps[currentStep].tipView.getParent() != null)
            ((ViewGroup) steps[currentStep].tipView.getParent()).removeView(steps[currentStep].tipView);
        view.addView(steps[currentStep].tipView, tipViewLp);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // When the step's centre lies in the upper half of the overlay, the container starts at
        // that centre, so a bottom-gravity tip sits below the target. Example: viewHeight 1920 and
        // centerY 440 give 960 > 440, so topMargin is 440. Otherwise the container starts at the
        // top with no margin. Before onSizeChanged runs, viewHeight is 0, so any positive centre
        // takes the second branch.
        if (viewHeight / 2 > steps[currentStep].centerY) {
            rlp.height = viewHeight;
            rlp.topMargin = steps[currentStep].centerY;
            view.setGravity(steps[currentStep].gravity);
        } else {
            rlp.height = viewHeight;
            view.setGravity(steps[currentStep].gravity);
        }
        view.setLayoutParams(rlp);
        addView(view);
        // Redraws so that onDraw cuts the hole for the new step.
        invalidate();
    }

    public void show(final Activity activity) {
        // A one-time overlay already recorded as shown is hidden and never displayed. It is
        // removed from the decor view of getContext(), not from the activity argument.
        if (isDisplayOneTime()
                && storeUtils.isShown(getDisplayOneTimeID())) {
            setVisibility(View.GONE);
            ((ViewGroup) ((Activity) getContext()).getWindow()
                    .getDecorView()).removeView(this);
        } else {
            // The flag is stored before the delayed display runs, so the overlay counts as shown
            // even if the guard below skips it.
            if (isDisplayOneTime()) {
                storeUtils.markShown(getDisplayOneTimeID());
            }
            // The Handler binds to the calling thread's Looper, so show must run on a thread that
            // has one, normally the main thread. getDelay() is in milliseconds.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Nothing is attached when currentStep is past the end or the step has no
                    // target view.
                    if (currentStep < steps.length && steps[currentStep].targetView != null) {
                        ((ViewGroup) activity.getWindow().getDecorView())
                                .addView(ShowTipsView.this);
                        setVisibility(View.VISIBLE);
                        Animation show = AnimationUtils.loadAnimation(getContext(),
                                R.anim.fade_in);
                        startAnimation(show);

                        // The first layout pass after attaching positions the step. The listener
                        // stays registered but does nothing once targetMeasured is true.
                        steps[currentStep].targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (!targetMeasured) {
                                    computeStepPosition();
                                    showCurrentStep();
                                }
                            }
                        });
                    }
                }
            }, getDelay());
        }
    }

    public boolean isDisplayOneTime() {
        return displayOneTime;
    }

    public int getBackground_color() {
        return backgroundColor;
    }

    public int getDelay() {
        return delay;
    }

    public String getDescription() {
        return description;
    }

    public int getDisplayOneTimeID() {
        return displayOneTimeId;
    }

    public String getTitle() {
        return title;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Builds a full-size bitmap on each draw: it fills it with the shadow colour, clears the
        // current step's shape to transparent, then copies the bitmap onto the canvas so the hole
        // shows the views beneath.
        super.onDraw(canvas);

        // Prepare the shadow background
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(),
                canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas gg = new Canvas(bitmap);

        Paint layerpaint = new Paint();
        // A backgroundColor of 0 selects the fixed default colour, so a fully transparent shadow
        // cannot be chosen through setBackground_color.
        if (backgroundColor != 0) {
            layerpaint.setColor(backgroundColor);
        } else {
            layerpaint.setColor(Color.parseColor("#B9000000"));
        }
        gg.drawRect(0, 0, gg.getWidth(), gg.getHeight(), layerpaint);
        Paint focusePaint = new Paint();
        focusePaint.setColor(getResources().getColor(
                android.R.color.transparent));
        // CLEAR mode makes drawn pixels transparent whatever the paint colour. The INNER blur mask
        // below softens the hole's edge by 10 pixels inside the shape.
        focusePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        TipsSteps tipsView = steps[currentStep];

        Rect bounds = new Rect();
        // Oval and Rect modes use the visible part of the target in global coordinates rather than
        // the computed centre. Circle mode ignores these bounds.
        tipsView.targetView.getGlobalVisibleRect(bounds);

        focusePaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER));

        if (tipsView.mode == TransportMode.Circle) {
            gg.drawCircle(steps[currentStep].centerX, steps[currentStep].centerY, tipsView.radius, focusePaint);

        } else if (tipsView.mode == TransportMode.Oval) {
            // On versions above Lollipop, if the target's visible top is above the status bar
            // height, the oval's top is pushed down by that height.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && bounds.top < ScreenParams.statusBarHeight) {
                bounds.top += ScreenParams.statusBarHeight;
            }
            gg.drawOval(new RectF(bounds), focusePaint);

        } else {
            // Rect mode clears the target's bounds, then clears the same bounds again with
            // 15-pixel rounded corners.
            gg.drawRect(bounds, focusePaint);
            RectF roundBounds = new RectF(bounds);
            float radius = 15f;
            gg.drawRoundRect(roundBounds, radius, radius, focusePaint);
        }

        // Draw the shadow
        Paint productCarouselPaint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, productCarouselPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // showCurrentStep uses this height to decide where the tip container starts and how tall
        // it is.
        viewHeight = h;
    }

    public void setBackground_color(int background_color) {
        this.backgroundColor = background_color;
    }

    public void setCircleColor(int color) {
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescription_color(int description_color) {
    }

    public void setDisplayOneTime(boolean displayOneTime) {
        this.displayOneTime = displayOneTime;
    }

    public void setDisplayOneTimeID(int id) {
        this.displayOneTimeId = id;
    }

    public void setShowTipsViewInterface(ShowTipsViewInterface listener) {
        this.listener = listener;
    }

    public void setTarget(TipsSteps... view) {
        this.steps = view;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_color(int title_color) {
    }

}
