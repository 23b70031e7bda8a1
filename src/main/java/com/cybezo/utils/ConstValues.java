package com.cybezo.utils;

/**
 * Colours shared by the list menus and the index bar.
 */
public class ConstValues {
    /**
     * ARGB with alpha 0xFF, so both colours are fully opaque.
     */
    public static final int NORMAL_TEXT_COLOR = 0xFF498299;
    public static final int PRESSED_TEXT_COLOR = 0xFF2B5A6E;
}
