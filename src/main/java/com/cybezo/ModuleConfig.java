package com.cybezo;

/**
 * Build-time switches of this product variant, read as plain static fields.
 */
public class ModuleConfig {
    /**
     * Product key handed to ServiceConfig.init; it becomes the X-Custom-ProductId header.
     */
    public static String serviceKey = "cybezo";
    /**
     * Environment name shown on the login screen next to the server address.
     */
    public static String serviceMode = "release";
    /**
     * Product ids offered as suggestions on the environment screen.
     */
    public static String[] loginSites = {"cybezo"};
    public static boolean isEnterpriseVersion = false;
    /**
     * Chooses the native log-in form (HybridLoginFragment) instead of the web log-in page.
     */
    public static boolean crashReportEnabled = false;
    public static boolean commentEnabled = true;
    /**
     * Search bar with the all-folders / current-folder scope choice.
     */
    public static boolean searchActionEnabled = true;
    public static boolean disableGroupShare = false;
    /**
     * These fields are static and not final, so they are read at run time rather than folded into
     * callers as compile-time constants.
     */
    public static String WX_APP_ID = "wx0cybezo0000000";
    public static String QQ_APP_ID = "100000000";
}
