/*
 * Stand-in for the Speex voice SDK's input level meter. There is no microphone here: the level is
 * 1 while the stand-in recorder runs and 0 otherwise.
 */
package com.gauss;

public class VolumeChange {
    private static final VolumeChange instance = new VolumeChange();
    volatile int level;

    public static VolumeChange a() {
        return instance;
    }

    /**
     * The current input level; 0 means nothing is being captured.
     */
    public int b() {
        return level;
    }
}
