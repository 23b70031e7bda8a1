package com.cybezo.anim;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Animator listener with empty callbacks, so callers override only the ones they need.
 */
public class SimpleAnimationListener extends AnimatorListenerAdapter {
}
