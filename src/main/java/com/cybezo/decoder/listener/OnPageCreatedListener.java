/*
 * A single no-argument callback for when a page has been created.
 */
package com.cybezo.decoder.listener;

public interface OnPageCreatedListener {
    void onPageCreated();
}
