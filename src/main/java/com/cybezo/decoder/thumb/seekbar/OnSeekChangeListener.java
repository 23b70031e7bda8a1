package com.cybezo.decoder.thumb.seekbar;

import android.view.View;

/**
 * Both calls pass a zero-based page index.
 */
public interface OnSeekChangeListener {
    /**
     * The finger left the slider on page newIndex.
     */
    void onSeekFinished(int newIndex, View thumbView);

    /**
     * The finger moved onto page newIndex.
     */
    void onSeekChanging(int newIndex, View thumbView);
}
