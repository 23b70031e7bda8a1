package com.cybezo.config;

/**
 * Screen and bar sizes in pixels, measured by BaseActivity.updateScreenParams.
 */
public class ScreenParams {
    /**
     * Static ints start at zero, so each reads 0 until BaseActivity.updateScreenParams has stored
     * a measurement.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static int titleBarHeight;
    public static int bottomBarHeight;
}
