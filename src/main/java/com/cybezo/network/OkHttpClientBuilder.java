package com.cybezo.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Builds the single shared client once, when the class is first used; the cookie jar and
 * interceptor come from CybezoOkHttpClient's static fields.
 */
class OkHttpClientBuilder {
    static OkHttpClient client;

    static {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder = okHttpBuilder.
                cookieJar(CybezoOkHttpClient.cookieJar)
                .addInterceptor(CybezoOkHttpClient.headerInterceptor)
                .retryOnConnectionFailure(false)
                .readTimeout(300000, TimeUnit.MILLISECONDS)
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(180000, TimeUnit.MILLISECONDS);

        client = okHttpBuilder.
                build();
    }
}
