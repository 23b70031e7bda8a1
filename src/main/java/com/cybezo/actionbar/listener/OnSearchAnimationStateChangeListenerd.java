/*
 * Callback pair for the start and end of a search animation.
 */
package com.cybezo.actionbar.listener;

public interface OnSearchAnimationStateChangeListenerd {
	void onAnimationStart();

	void onAnimationEnd();
}
