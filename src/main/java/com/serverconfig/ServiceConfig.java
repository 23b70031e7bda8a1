package com.serverconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybezo.zsyp.R;

/**
 * The server's addresses, all built from one base address: the custom server saved on the
 * environment screen, or else R.string.server_address.
 */
public class ServiceConfig {
    private static final String PREFS = "service_config";

    /**
     * The base address, ending with "/"; choosing a server on the environment screen switches it.
     */
    public static String serverHost;

    /**
     * Sent to the server as X-Custom-ProductId.
     */
    public static String xCustomsProductId;

    /**
     * The environment named on the login screen.
     */
    public static String envName;

    private static String loginUrl;

    /**
     * Both keys name the product; a saved custom server's values win over them and the resource.
     */
    public static void init(Context context, String productKey, String customProductKey, String mode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        envName = mode;
        // Values saved by saveCustomServer take precedence; with no saved api_url the resource
        // address is used.
        serverHost = prefs.getString("api_url", context.getString(R.string.server_address));
        loginUrl = prefs.getString("login_url", null);
        // customProductKey wins over productKey, and a saved product_id wins over both.
        xCustomsProductId = prefs.getString("product_id", customProductKey != null ? customProductKey : productKey);
    }

    /**
     * The statics change at once; apply writes the preferences asynchronously, and init reads them
     * back at the next start.
     */
    public static void saveCustomServer(Context context, String productId, String loginUrl, String apiUrl) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("product_id", productId)
                .putString("login_url", loginUrl)
                .putString("api_url", apiUrl)
                .apply();
        xCustomsProductId = productId;
        ServiceConfig.loginUrl = loginUrl;
        serverHost = apiUrl;
    }

    /**
     * serverHost must be set by init or saveCustomServer first. For example, "host" and "host/"
     * both give "host/".
     */
    private static String base() {
        return serverHost.endsWith("/") ? serverHost : serverHost + "/";
    }

    /**
     * No trailing slash: callers append paths that start with "/".
     */
    public static String getApiUrl() {
        // For example, serverHost "host/" gives "host/api", and getLogoutUrl gives
        // "host/api/user/logout".
        return base() + "api";
    }

    public static String getServiceUrl() {
        return base() + "api";
    }

    /**
     * The base address without its trailing slash; also the base of the links users share.
     */
    public static String getServerUrl() {
        return serverHost.endsWith("/") ? serverHost.substring(0, serverHost.length() - 1) : serverHost;
    }

    public static String getApiBaseUrl() {
        return base();
    }

    public static String getWebBaseUrl() {
        return base();
    }

    public static String getLoginUrl() {
        // A null login URL, with nothing saved or none given, falls back to the base plus "login".
        return loginUrl != null ? loginUrl : base() + "login";
    }

    public static String getLogoutUrl() {
        return getApiUrl() + "/user/logout";
    }

    public static String getDownloadUrlPrefix() {
        return getApiUrl() + "/file/download";
    }
}
