package com.cybezo.preview.imagegrid;

/**
 * Told, by file id, once that file's image is on display.
 */
public interface GetLargerImageTaskListener {
    /**
     * The thumbnail of file fileId is on display.
     */
    void onImageLoaded(Long fileId);
}
