/*
 * Holds one lazily created OkHttpClient that both request classes share, with one timeout applied
 * to connect, read and write.
 */
package com.pelribex.server.mobilephone.crm.http;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientHolder {
    private OkHttpClient client;
    private static HttpClientHolder instance;

    private HttpClientHolder() {
    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }

    private static long timeoutSeconds;
    /**
     * Takes effect only if called before the first getClient, because the client is built once;
     * left unset, the timeout is 0, which OkHttp treats as no timeout.
     */
    public static void setTimeout(long timeoutSeconds) {
        HttpClientHolder.timeoutSeconds = timeoutSeconds;
    }

    public OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(timeoutSeconds, TimeUnit.SECONDS);
            client.setReadTimeout(timeoutSeconds,TimeUnit.SECONDS);
            client.setWriteTimeout(timeoutSeconds,TimeUnit.SECONDS);
        }
        return client;
    }
}
