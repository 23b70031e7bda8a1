/*
 * Builds HTTP requests against the server through CybezoOkHttpClient and turns the responses into
 * strings or Response objects, or into NetworkException. Each public entry point calls a retry
 * variant with a counter starting at 0. A 5xx status fails at once. Any other non-200 status is
 * parsed into a NetworkException, and on authentication errors the variant calls itself again with
 * the token from NetworkManager. tryRefreshToken and shouldRetryWithNewToken hold that shared
 * token logic, and lastTokenRefreshTime, guarded by lock, keeps concurrent callers from starting
 * refreshes one after another.
 */
package com.cybezo.network;

import android.text.TextUtils;

import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetUtils {

    private static final String TAG = "CustomerHttpClient";

    /**
     * POSTs objectJson as a JSON body to url with the pairs added as a query string. count is how
     * many retries have already happened, so attempts run from 0 to 5, six requests at most. Names
     * and values are appended exactly as given.
     */
    public static String requestWithPairs(String url, String objectJson, int count, NameValuePair... nameValuePairs) throws NetworkException {
        try {
            StringBuilder paramsBuilder = new StringBuilder(url);
            if (nameValuePairs != null && nameValuePairs.length > 0) {
                for (int i = 0; i < nameValuePairs.length; i++) {
                    NameValuePair nameValuePair = nameValuePairs[i];
                    // Only the first pair gets '?', and only when url doesn't already end with it.
                    // For example, "u" with pairs a=1 and b=2 becomes "u?a=1&b=2".
                    if (i == 0 && !url.endsWith("?")) {
                        paramsBuilder.append("?");
                    } else {
                        paramsBuilder.append("&");
                    }
                    paramsBuilder.append(nameValuePair.getName() + "=" + nameValuePair.getValue());
                }
            }
            // A null objectJson is sent as an empty JSON body rather than failing.
            RequestBody body = RequestBody.create(CybezoOkHttpClient.JSON_MEDIA_TYPE, objectJson == null ? "" : objectJson);
            // The token is read again on every call, so a recursive retry picks up a token that
            // another call or a refresh has just stored.
            String token = NetworkManager.getToken();
            // With no stored token the request goes out with no headers at all, not with an empty
            // Auth-Token header.
            Response response = TextUtils.isEmpty(token) ? CybezoOkHttpClient.postRequest(paramsBuilder.toString(),
                    body
                    , new Header[0]) :
                    CybezoOkHttpClient.postRequest(paramsBuilder.toString(),
                            body
                            , new Header[]{new Header("Auth-Token", token)});
            ResponseBody responseBody = response.body();
            // Server errors are never retried, whatever count is.
            if (response.code() >= 500) {
                throw new NetworkException(NetworkException.NetExcep.service_error);
            } else if (response.code() != 200) {
                // The error body is expected to be the server's JSON error. The String constructor
                // parses it and sets getExceptionType from its "error" field.
                NetworkException e = new NetworkException(responseBody.string());
                if (count >= 5) {
                    throw e;
                } else if (shouldRetryWithNewToken(e, token)) {
                    return requestWithPairs(url, objectJson,count + 1, nameValuePairs);
                } else if (e.getExceptionType() == NetworkException.NetExcep.auth_token_expired) {
                    // tryRefreshToken returns true in every case, so an expired token always leads
                    // to one more attempt until count reaches 5.
                    if (tryRefreshToken()) {
                        return requestWithPairs(url, objectJson, count + 1, nameValuePairs);
                    }
                } else {
                    throw e;
                }
            }
            if (responseBody == null)
                return null;
            return responseBody.string();
        } catch (NetworkException ne) {
            throw ne;
        } catch (Exception e) {
            e.printStackTrace();
            throw toNetworkException(e);
        }
    }

    /**
     * Time of the last refresh attempt, shared by all threads. It is written under lock and also
     * by the refresh failure callback.
     */
    static long lastTokenRefreshTime;

    public static String sendRequest(String url, String objectJson, NameValuePair... nameValuePairs) throws NetworkException {
        return requestWithPairs(url, objectJson, 0, nameValuePairs);
    }

    /**
     * Connection and DNS failures become exception_know_host. A NetworkException is returned
     * unchanged, and anything else becomes exception_unknow.
     */
    private static NetworkException toNetworkException(Exception exception) {


        if (exception instanceof ConnectException || exception instanceof UnknownHostException) {
            return new NetworkException(NetworkException.NetExcep.exception_know_host);
        }
        if (exception instanceof NetworkException) {
            return (NetworkException) exception;
        }
        return new NetworkException();
    }

    public static String getJSONString(String url, String token, Map<String, Object> params) throws NetworkException {
        return getWithQueryRetry(url, token, params, 0);
    }


    /**
     * GETs url with params appended as an encoded query and sends token as Auth-Token. For a 200
     * it returns the body text. Retries switch to NetworkManager's current token and are capped as
     * in requestWithPairs.
     */
    public static String getWithQueryRetry(String url, String token, Map<String, Object> params, int retryCount) throws NetworkException {
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);

            if (params != null) {
                Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
                int count = 0;
                while (iterator.hasNext()) {
                    // Both key and value pass through URLEncoder with UTF-8. For example, "u" with
                    // {q:"a b", f:true} gives "u?q=a+b&f=1", in the map's iteration order.
                    if (count == 0 && !url.endsWith("?")) {
                        urlBuilder.append("?");
                    }
                    Map.Entry<String, Object> next = iterator.next();
                    urlBuilder.append(URLEncoder.encode(next.getKey(), "UTF-8"))
                            .append('=');

                    // booleans are sent as 1 / 0
                    if (next.getValue() instanceof Boolean) {
                        urlBuilder.append(URLEncoder.encode(String.valueOf(((boolean) next.getValue()) ? 1 : 0), "UTF-8"));
                    } else {
                        urlBuilder.append(URLEncoder.encode(String.valueOf(next.getValue()), "UTF-8"));
                    }
                    // '&' goes only between entries, so the URL never ends with a separator.
                    if (iterator.hasNext()) {
                        urlBuilder.append('&');
                    }
                    count++;
                }

            }

            AppDebug.debug(TAG, "==================================>>>>> send Request " + urlBuilder.toString());

            Response response = CybezoOkHttpClient.executeGet(urlBuilder.toString(), new Header[]{new Header("Auth-Token", token)});


            String responseContent;
            if (response.code() == 200) {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(
                                response.body().byteStream()));

                // Lines are joined without separators, so line breaks in the body are dropped from
                // the result.
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }

                responseContent = builder.toString();
            } else if (response.code() >= 500) {
                throw new NetworkException(NetworkException.NetExcep.service_error);
            } else if (response.code() == 200) {
                responseContent = response.body().string();
            } else {
                NetworkException e = new NetworkException(response.body().string());
                if (retryCount >= 5) {
                    throw e;
                } else if (shouldRetryWithNewToken(e, token)) {
                    return getWithQueryRetry(url, NetworkManager.getToken(), params, retryCount + 1);
                } else if (e.getExceptionType() == NetworkException.NetExcep.auth_token_expired) {
                    if (tryRefreshToken()) {
                        return getWithQueryRetry(url, NetworkManager.getToken(), params, retryCount + 1);
                    }
                } else {
                    throw e;
                }
                // Reached only when tryRefreshToken returns false. It returns the body of the
                // failed response.
                return response.body().string();
            }
            return responseContent;
        } catch (NetworkException ne) {
            throw ne;
        } catch (Exception e) {
            throw toNetworkException(e);
        }
    }

    /**
     * Returns the raw Response for a 200. The caller then owns its body.
     */
    public static Response postBody(String url, String token, RequestBody body) throws NetworkException {
        return postBodyWithRetry(url, token, body, 0);

    }

    /**
     * Returns null when no Response or no body came back. Otherwise it reads the whole body,
     * mapping read failures through toNetworkException.
     */
    public static String postBodyAsString(String url, String token, RequestBody body) throws NetworkException {
        Response response = postBodyWithRetry(url, token, body, 0);
        String s = null;
        if (response != null) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                try {
                    s = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw toNetworkException(e);
                }
            }
        }
        return s;
    }

    /**
     * Same status handling as requestWithPairs, but it returns the Response itself. The same
     * RequestBody is resent on each retry, with NetworkManager's current token.
     */
    public static Response postBodyWithRetry(String url, String token, RequestBody body, int retryCount) throws NetworkException {
        try {
            Response response = CybezoOkHttpClient.postRequest(url, body, new Header[]{new Header("Auth-Token", token)});

            if (response.code() >= 500) {
                throw new NetworkException(NetworkException.NetExcep.service_error);
            } else if (response.code() != 200) {
                NetworkException e = new NetworkException(response.body().string());
                if (retryCount >= 5) {
                    throw e;
                } else if (shouldRetryWithNewToken(e, token)) {
                    return postBodyWithRetry(url, NetworkManager.getToken(), body, retryCount + 1);
                } else if (e.getExceptionType() == NetworkException.NetExcep.auth_token_expired) {
                    if (tryRefreshToken()) {
                        AppDebug.debug(TAG, "======================>>>>> while doRefershToken postHttpEntity ");
                        return postBodyWithRetry(url, NetworkManager.getToken(), body, retryCount + 1);
                    }
                } else {
                    throw e;
                }
                // Reached only if the expired-token branch does not retry. Callers then get null
                // instead of a Response.
                return null;
            }
            return response;

        } catch (IOException e) {
            AppDebug.debug(TAG, " ======================>>>>>>>>>>>>>> upload file IOException...");
            e.printStackTrace();
            throw toNetworkException(e);
        }
    }

    public static Response sendRequest(String urlStr, String token, boolean fullurl) throws NetworkException {
        return sendRequestWithRetry(urlStr, token, fullurl, 0);
    }

    /**
     * Has the same status handling as postBodyWithRetry. fullurl is passed through to
     * CybezoOkHttpClient.executeGet unchanged.
     */
    public static Response sendRequestWithRetry(String urlStr, String token, boolean fullurl, int retryCount) throws NetworkException {

        try {
            // Only IOException is caught below, so runtime exceptions from the client propagate
            // unmapped.
            Response response = CybezoOkHttpClient.executeGet(urlStr, fullurl, new Header[]{new Header("Auth-Token", token)});

            if (response.code() >= 500) {
                throw new NetworkException(NetworkException.NetExcep.service_error);
            } else if (response.code() != 200) {
                NetworkException e = new NetworkException(response.body().string());
                if (retryCount >= 5) {
                    throw e;
                } else if (shouldRetryWithNewToken(e, token)) {
                    return sendRequestWithRetry(urlStr, NetworkManager.getToken(), fullurl, retryCount + 1);
                } else if (e.getExceptionType() == NetworkException.NetExcep.auth_token_expired) {
                    if (tryRefreshToken()) {
                        AppDebug.debug(TAG, "======================>>>>> while doRefershToken postHttpEntity ");
                        return sendRequestWithRetry(urlStr, NetworkManager.getToken(), fullurl, retryCount + 1);
                    }
                } else {
                    throw e;
                }
                return null;
            }
            return response;
        } catch (IOException e) {
            AppDebug.debug(TAG, " ======================>>>>>>>>>>>>>> sendRequest IOException...");
            e.printStackTrace();
            throw toNetworkException(e);
        }


    }


    /**
     * Asks NetworkManager to refresh the auth token, and always returns true so callers retry. now
     * is taken before waiting for lock, so a thread that queued behind a refresh skips a second
     * one. For example, two threads read 100; the first refreshes and stores 105; the second sees
     * 100 > 105 fail.
     */
    public static boolean tryRefreshToken() {
        long now = SystemHelper.getCurrentTime();
        synchronized (lock) {
            if (now > lastTokenRefreshTime) {
                NetworkManager.getInstance().refreshAuthToken(new ExceptionHandleCallBack() {

                    @Override
                    public boolean handleException(NetworkException nep) {
                        // A failed refresh still stamps the time, so waiting threads don't start
                        // another refresh straight away.
                        lastTokenRefreshTime = SystemHelper.getCurrentTime();
                        return false;
                    }
                });
                lastTokenRefreshTime = SystemHelper.getCurrentTime();
            }
        }
        return true;
    }

    /**
     * Serializes the check-and-set of lastTokenRefreshTime in tryRefreshToken.
     */
    private static Object lock = new Object();

    /**
     * Compares against the token actually used in the request, so a retry happens only if the
     * stored token has changed since. A null stored token never triggers one.
     */
    public static boolean shouldRetryWithNewToken(NetworkException e, String token) {
        return e.getExceptionType() == NetworkException.NetExcep.authentication_failed && NetworkManager.getToken() != null && !token.equals(NetworkManager.getToken());
    }
}
