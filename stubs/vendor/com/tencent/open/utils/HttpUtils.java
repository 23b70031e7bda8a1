/*
 * Stand-in for the QQ open SDK's HttpUtils: sends a request with the bundle's values as
 * parameters (GET: query string; otherwise form body) and reads the answer.
 *
 * The scheme, host and port of every URL are replaced by the app's server address setting
 * (ServiceConfig), so a report goes to this machine instead of the host the caller names.
 */
package com.tencent.open.utils;

import android.content.Context;
import android.os.Bundle;

import com.serverconfig.ServiceConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {
    /**
     * Returns the HTTP status; IOException when no answer came.
     */
    public static int a(Context context, String url, String method, Bundle params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
        }
        URL target = new URL(new URL(ServiceConfig.getServerUrl()), new URL(url).getFile());
        boolean get = "GET".equalsIgnoreCase(method);
        if (get && query.length() > 0) {
            target = new URL(target + (target.getQuery() == null ? "?" : "&") + query);
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setRequestMethod(method);
            if (!get) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                while (in.read(buffer) != -1) {
                    // the answer is read to complete the exchange
                }
                in.close();
            }
            return status;
        } finally {
            connection.disconnect();
        }
    }
}
