/*
 * A fixed-width, full-height clickable cell for a horizontal action bar, holding one centred
 * ImageView that takes no clicks itself. updateIcon loads an ActionIconBeen into the cell: its
 * icon resource, its view id and, when present, its click listener.
 */
package com.cybezo.actionbar.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.cybezo.zsyp.R;

public class ActionBarIcon extends FrameLayout {
    private ImageView iconView;
    private ActionIconBeen iconData;

    public ActionBarIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);

    }

    public ActionBarIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public ActionBarIcon(Context context) {
        super(context);
        setupViews(context);
    }


    private void setupViews(Context context) {
        // Width comes from a dimension resource. LinearLayout params are used because the parent
        // is expected to be a horizontal LinearLayout, such as ActionButtonContainers.
        int width = (int) context.getResources().getDimension(R.dimen.Title_Action_Btn_Width);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(lp);
        setBackgroundResource(R.drawable.bt_nobgd);

        iconView = new ImageView(context, null, R.style.Actionbar_Icon);
        FrameLayout.LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The image is not clickable, so taps reach this frame, which carries the listener.
        iconView.setClickable(false);
        iconView.setScaleType(ScaleType.CENTER);
        addView(iconView, rlp);

        setClickable(true);
        setFocusable(true);
    }

    /**
     * refresh data for UI; returns false if this action is already shown
     */
    public boolean updateIcon(ActionIconBeen been) {
        // Only the action is compared. A bean with the same action but a different icon or
        // listener is ignored, and the method returns false.
        if (iconData != null && iconData.action == been.action)
            return false;

        iconData = been;
        iconView.setImageResource(been.iconRes);

        // A null listener leaves any earlier listener in place.
        if (been.clickListener != null) {
            setOnClickListener(been.clickListener);
        }

        setId(been.id);
        return true;
    }
}
