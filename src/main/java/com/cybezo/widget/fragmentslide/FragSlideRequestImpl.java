package com.cybezo.widget.fragmentslide;

/**
 * What a sliding page asks of the screen that slides it.
 */
public interface FragSlideRequestImpl<T> {
    /**
     * Open the page of data.
     */
    void requestSlideTo(T data);

    /**
     * Leave the page shown.
     */
    void requestBack();
}
