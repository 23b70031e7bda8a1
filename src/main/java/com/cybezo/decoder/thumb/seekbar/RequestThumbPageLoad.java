package com.cybezo.decoder.thumb.seekbar;

import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Fills the slider's image views with page thumbnails.
 */
public interface RequestThumbPageLoad {
    /**
     * Page pageNumToLoad.get(i) goes into imageViewsToLoad.get(i).
     */
    void loadThumbs(ArrayList<Integer> pageNumToLoad, ArrayList<ImageView> imageViewsToLoad);

    /**
     * May make the thumbnail, unlike loadCachedThumb.
     */
    void loadThumb(int index, ImageView imageView);

    /**
     * Only a thumbnail made already is shown.
     */
    void loadCachedThumb(int index, ImageView imageView);
}
