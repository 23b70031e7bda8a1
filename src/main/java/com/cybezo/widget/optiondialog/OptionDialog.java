package com.cybezo.widget.optiondialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * A dialog drawn as a layer over the host screen's content: the content view sits at the chosen
 * gravity and margins, the rest of the layer is the (optionally tinted) mask. Back reaches it through
 * the host's OptionDialogManager. Subclasses build their content in onCreateView; others call
 * setContentView.
 */
public class OptionDialog extends FrameLayout {
    public static final int DEFAULT_MASK = 0x80000000;

    /**
     * Default style for setAnimationStyle: slides in from and out to the bottom.
     */
    protected int animationStyle = android.R.style.Animation_InputMethod;
    String tag;
    boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean closing;
    private int gravity = Gravity.BOTTOM;
    private final Rect margins = new Rect();
    private int animationIn, animationOut;
    private View contentView;
    private View shownContent;
    private OptionDialogManager manager;
    private OnDialogStateChangeListener stateListener;

    public interface OnDialogStateChangeListener {
        void onDialogShown();

        /**
         * The dialog is off the screen (after its closing animation).
         */
        void onDialogHidden();

        /**
         * Closing has begun.
         */
        void onDialogDismissed();
    }

    public OptionDialog(Context context) {
        super(context);
    }

    /**
     * The content to show; by default the view given to setContentView.
     */
    protected View onCreateView(LayoutInflater inflater) {
        return contentView;
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public OptionDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public OptionDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public OptionDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public OptionDialog setMargins(int left, int top, int right, int bottom) {
        margins.set(left, top, right, bottom);
        return this;
    }

    public OptionDialog setAnimations(int in, int out) {
        animationIn = in;
        animationOut = out;
        return this;
    }

    /**
     * Takes the enter and exit animations from a window animation style; false turns them off.
     */
    public OptionDialog setAnimationStyle(boolean animated, int style) {
        if (!animated) {
            return setAnimations(0, 0);
        }
        TypedArray a = getContext().obtainStyledAttributes(style, new int[]{android.R.attr.windowEnterAnimation, android.R.attr.windowExitAnimation});
        setAnimations(a.getResourceId(0, 0), a.getResourceId(1, 0));
        a.recycle();
        return this;
    }

    public OptionDialog setMask(boolean masked, int color) {
        setBackgroundColor(masked ? color : Color.TRANSPARENT);
        return this;
    }

    public OptionDialog setOnDialogStateChangeListener(OnDialogStateChangeListener listener) {
        stateListener = listener;
        return this;
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }

    public String getResString(int id) {
        return getResources().getString(id);
    }

    public String formatResString(int id, Object[] args) {
        return getResources().getString(id, args);
    }

    /**
     * Shows the dialog in the host's window under the given tag.
     */
    public void show(OptionDialogManagerImpl host, String tag) {
        this.tag = tag;
        closing = false;
        removeAllViews();
        View content = onCreateView(LayoutInflater.from(getContext()));
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        ViewGroup.LayoutParams params = content.getLayoutParams();
        LayoutParams lp = new LayoutParams(params != null ? params.width : LayoutParams.MATCH_PARENT,
                params != null ? params.height : LayoutParams.WRAP_CONTENT, gravity);
        lp.setMargins(margins.left, margins.top, margins.right, margins.bottom);
        addView(content, lp);
        shownContent = content;
        manager = host.getOptionDialogManager();
        manager.attach(this);
        if (animationIn != 0) {
            content.startAnimation(AnimationUtils.loadAnimation(getContext(), animationIn));
        }
        if (stateListener != null) {
            stateListener.onDialogShown();
        }
    }

    /**
     * Closes the dialog, after its exit animation when it has one.
     */
    public void dismissDialog() {
        if (closing || getParent() == null) {
            return;
        }
        closing = true;
        if (manager != null) {
            manager.remove(this);
        }
        if (stateListener != null) {
            stateListener.onDialogDismissed();
        }
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                // Shown again while closing: it stays.
                if (!closing) {
                    return;
                }
                detach();
                if (stateListener != null) {
                    stateListener.onDialogHidden();
                }
            }
        };
        if (animationOut != 0 && shownContent != null) {
            Animation out = AnimationUtils.loadAnimation(getContext(), animationOut);
            out.setFillAfter(true);
            shownContent.startAnimation(out);
            postDelayed(hide, out.getDuration());
        } else {
            hide.run();
        }
    }

    void detach() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * The layer takes every touch; a tap outside the content closes a dialog that allows it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && canceledOnTouchOutside && cancelable && shownContent != null) {
            Rect rect = new Rect();
            shownContent.getHitRect(rect);
            if (!rect.contains((int) event.getX(), (int) event.getY())) {
                dismissDialog();
            }
        }
        return true;
    }
}
