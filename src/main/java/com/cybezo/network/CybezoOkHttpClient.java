/*
 * Static gateway for HTTP calls: holds request-wide values (client info JSON, share-link
 * credentials, device ID, ignored paths) that HeaderInterceptor reads on every request through the
 * shared client. It runs blocking GET and POST calls and keeps running calls in a map keyed by
 * URL, so cancelCall and isCallExecuted can find them. initCommonParams fills clientInfo and
 * deviceId and prepares the cookie jar; until it runs, those headers are left off. addAuthHeaders
 * applies the same values to HttpURLConnection requests.
 */
package com.cybezo.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSON;
import com.cybezo.network.cookie.CybezoCookieJar;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp
 */
public class CybezoOkHttpClient {


    private static final String TAG = CybezoOkHttpClient.class.getSimpleName();

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType OCTET_STREAM_MEDIA_TYPE = MediaType.parse("application/octet-stream; charset=utf-8");

    /**
     * JSON of device and app details set by initCommonParams; while it is null, no client-info
     * header is sent.
     */
    public static String clientInfo;

    public static String shareLinkToken;
    public static String shareLinkVerificationCode;
    public static String deviceId;

    // 保存当前请求正在执行的网络请求
    protected static HashMap<String, Call> runningCalls = new HashMap<>();

    /**
     * Path fragments for which HeaderInterceptor leaves out share-link headers; matched as
     * substrings of the encoded path, with duplicates allowed.
     */
    static ArrayList<String> ignoredPaths = new ArrayList<>();

    static final CybezoCookieJar cookieJar = new CybezoCookieJar();

    static final Interceptor headerInterceptor = new HeaderInterceptor();

    private static OkHttpClient getClient() {
        return OkHttpClientBuilder.client;
    }

    /**
     * Null headers and those failing isValid are skipped; addHeader appends rather than replaces,
     * so a name given twice is sent twice.
     */
    private static void addRequestHeaders(Request.Builder request, Header... headers) {
        if (request != null && headers != null && headers.length > 0) {
            for (Header header : headers) {
                if (header != null && header.isValid())
                    request.addHeader(header.getName(), header.getValue());
            }
        }
    }

    /**
     * post请求
     */
    public static Response postRequest(String url, RequestBody body, Header... headers) throws IOException {
        // The URL serves as both tag and runningCalls key, so a second request to the same URL
        // replaces the first one's entry and cancelCall then reaches only the newer call.
        Request.Builder requestBuilder = new Request.Builder().tag(url).url(url).post(body);
        addRequestHeaders(requestBuilder, headers);
        Call call = getClient().newCall(requestBuilder.build());
        runningCalls.put(url, call);
        Response response = call.execute();
        runningCalls.remove(url);

        return response;
    }

    /**
     * get请求
     */
    public static Response executeGet(String url, boolean removeCall, Header... headers) throws IOException {
        Request.Builder requestBuilder = new Request.Builder().tag(url).url(url).get();
        addRequestHeaders(requestBuilder, headers);
        Call call = getClient().newCall(requestBuilder.build());
        runningCalls.put(url, call);
        Response response = call.execute();
        // With removeCall false the entry stays after return, so the caller can still cancel by
        // URL while reading the body; cancelCall then removes it.
        if (removeCall) {
            runningCalls.remove(url);
        }
        return response;
    }

    /**
     * get请求
     */
    public static Response executeGet(String url, Header... headers) throws IOException {
        return executeGet(url, true, headers);
    }

    /**
     * Mirrors HeaderInterceptor for HttpURLConnection, but also sets Auth-Token, sends share-link
     * headers without checking ignoredPaths and adds no product-id header.
     */
    public static HttpURLConnection addAuthHeaders(HttpURLConnection conn, String auth_token) {
        conn.setRequestProperty("Auth-Token", auth_token);
        if (shareLinkToken != null) {
            conn.setRequestProperty("Share-Link-Token", shareLinkToken);
        }
        if (shareLinkVerificationCode != null) {
            conn.setRequestProperty("Share-Link-Verification-Code", shareLinkVerificationCode);
        }
        if (clientInfo != null)
            conn.setRequestProperty("Cybezo-Client-Info", clientInfo);
        if (deviceId != null) {
            conn.setRequestProperty("Device-ID", deviceId);
        }
        return conn;
    }

    public static void clearShareLinkAuth() {
        shareLinkToken = null;
        shareLinkVerificationCode = null;
    }

    /**
     * Builds clientInfo as JSON, where scale is the screen density, such as 2.0, and the app and
     * device names are URL-encoded; if UTF-8 encoding fails, those two names are omitted and the
     * rest is still sent.
     */
    public static void initCommonParams(Context context) {
        Map<String, Object> commonParams = new HashMap<>();
        commonParams.put("versionNumber", SystemHelper.getAppVersion(context));
        commonParams.put("deviceType", "Android");
        commonParams.put("systemVersion", "Android " + Build.VERSION.RELEASE);
        commonParams.put("scale", context.getResources().getDisplayMetrics().density);
        try {
            commonParams.put("appName", URLEncoder.encode(SystemHelper.getAppName(context), "utf-8"));
            commonParams.put("deviceName", URLEncoder.encode(Build.MODEL, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //取消版本检测
        commonParams.put("version_check_enabled", false);
        commonParams.put("language", SettingProvider.getLanguageTag(context));
        CybezoOkHttpClient.clientInfo = JSON.toJSONString(commonParams);
        CybezoOkHttpClient.deviceId = SystemHelper.getDeviceId(context);
        cookieJar.init(context);
    }

    public static void addIgnoredPath(String url) {
        if (!TextUtils.isEmpty(url))
            CybezoOkHttpClient.ignoredPaths.add(url);
    }

    public static void setShareLinkCredentials(String shareLinkToken,
                                               String shareLinkVerificationCode) {
        CybezoOkHttpClient.shareLinkToken = shareLinkToken;
        CybezoOkHttpClient.shareLinkVerificationCode = shareLinkVerificationCode;
    }

    public static void clearIgnoredPaths() {
        ignoredPaths.clear();
    }

    /**
     * Clears both the OkHttp cookie jar and the WebView cookies; on Lollipop and later, removal
     * runs with no callback and flush writes the change to storage, while older versions sync
     * through CookieSyncManager.
     */
    public static void clearCookies(Context context) {
        cookieJar.clear(context);

        CookieManager instance = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            instance.removeSessionCookies(null);
            instance.removeAllCookies(null);
            instance.flush();//需要手动保存一下
        } else {
            instance.removeSessionCookie();
            instance.removeAllCookie();
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Removes the entry even when no call was found or it was already cancelled.
     */
    public static void cancelCall(String url) {
        Call call = runningCalls.get(url);
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        runningCalls.remove(url);
    }

    /**
     * isExecuted stays true after completion, so this returns true for as long as the URL's entry
     * remains in the map.
     */
    public static boolean isCallExecuted(String url) {
        Call call = runningCalls.get(url);
        return null != call && call.isExecuted();
    }

}
