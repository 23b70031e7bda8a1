/*
 * Rewrites each outgoing request on the shared client: it replaces User-Agent and adds share-link,
 * client-info, device and product-id headers from static values. These values are read at request
 * time, so a change takes effect on the next request.
 */
package com.cybezo.network;

import com.cybezo.utils.SettingProvider;
import com.serverconfig.ServiceConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        Request.Builder okHttpRequestBuilder = original.newBuilder();

        // Removing first drops any User-Agent the caller set, since addHeader appends and would
        // send both.
        okHttpRequestBuilder.removeHeader("User-Agent");
        okHttpRequestBuilder.addHeader("User-Agent", SettingProvider.systemInfo);
        String path = original.url().encodedPath();
        // share link headers are only sent for paths not in the ignored list
        boolean addShareLinkHeaders = true;
        for (String ignoredPath : CybezoOkHttpClient.ignoredPaths) {
            // Substring match: an ignored entry "/login" also matches "/api/login/check", and one
            // match is enough to skip both share-link headers.
            if (path.contains(ignoredPath)) {
                addShareLinkHeaders = false;
                break;
            }
        }
        if (addShareLinkHeaders) {
            if (CybezoOkHttpClient.shareLinkToken != null)
                okHttpRequestBuilder.addHeader("Share-Link-Token",
                        CybezoOkHttpClient.shareLinkToken);
            if (CybezoOkHttpClient.shareLinkVerificationCode != null)
                okHttpRequestBuilder.addHeader("Share-Link-Verification-Code",
                        CybezoOkHttpClient.shareLinkVerificationCode);
        }

        if (CybezoOkHttpClient.clientInfo != null)
            okHttpRequestBuilder.addHeader("cybezo-client-info",
                    CybezoOkHttpClient.clientInfo);
        if (CybezoOkHttpClient.deviceId != null) {
            okHttpRequestBuilder.addHeader("Device-ID",
                    CybezoOkHttpClient.deviceId);
        }
        // Each header is added only when its value is non-null, so unset values are simply left
        // off.
        if (ServiceConfig.xCustomsProductId != null) {
            okHttpRequestBuilder.addHeader("X-Custom-ProductId", ServiceConfig.xCustomsProductId);
        }
        Request request = okHttpRequestBuilder.build();

        return chain.proceed(request);
    }
}
