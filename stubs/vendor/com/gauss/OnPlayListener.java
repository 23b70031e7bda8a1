/*
 * Stand-in for the Speex voice SDK's play listener.
 */
package com.gauss;

public interface OnPlayListener {
    void onPlayStart(String path);

    void onPlayStop(String path);
}
