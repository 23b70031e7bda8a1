package com.cybezo.folderlist.filemenuibar;

import android.view.View;
import android.view.animation.Animation;

/**
 * Runs the end of a collapse after the animation, so the menu stays visible while it shrinks.
 */
class FileItemMenuBar$AnimationInfoListener implements Animation.AnimationListener {
    final FileItemMenuBar bar;
    private View view;
    private int collapse;

    public FileItemMenuBar$AnimationInfoListener(FileItemMenuBar bar, View view, int collapse) {
        this.bar = bar;
        this.view = view;
        this.collapse = collapse;
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        // Only the collapse value 1 acts; expand animations end with no effect. The menu is hidden
        // and its buttons are cleared before listeners hear of the collapse.
        if (collapse == 1 && view != null) {
            bar.menuLayout.setVisibility(View.GONE);
            bar.clearMenuButtons();
            if (bar.expandStatusListener != null) {
                bar.expandStatusListener.onCollapse(bar, bar.item);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
