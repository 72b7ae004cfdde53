/*
 * Downloads a URL's text on a new thread, with a 5 s connect timeout and 10 s read timeout. The
 * body is decoded as GBK and read line by line, and the result goes to the callback on that worker
 * thread, not the UI thread. On any exception the callback still receives whatever text was read
 * so far, possibly empty.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.check.TextListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TextFetcher {

    /**
     * Both fields are static and hold the most recent request; each task keeps its own copy of the
     * callback and URL it was started with.
     */
    private static TextListener callback;
    private static String url = "";

    public static void fetch(TextListener callback, String url) {
        TextFetcher.callback = callback;
        TextFetcher.url = url;
        // Each call starts its own thread; calls do not wait for or cancel one another.
        new Thread(new FetchTask(callback, url)).start();
    }

    private static class FetchTask implements Runnable {
        private final TextListener callback;
        private final String url;

        FetchTask(TextListener callback, String url) {
            this.callback = callback;
            this.url = url;
        }

        @Override
        public void run() {
            BufferedReader reader = null;
            HttpClient client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 10000);

            StringBuilder text = new StringBuilder();
            try {
                HttpGet get = new HttpGet(url);
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    reader = new BufferedReader(new InputStreamReader(
                            entity.getContent(), "GBK"), 8192);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Every line ends in "\n", so "a\r\nb" becomes "a\nb\n".
                        text.append(line + "\n");
                    }
                    reader.close();
                }
                callback.onText(text.toString());
            } catch (Exception e) {
                // A failed or timed-out request still reports, with the partial text.
                callback.onText(text.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
                // Shuts down this request's connection manager whether or not the request
                // succeeded.
                client.getConnectionManager().shutdown();
            }
        }
    }
}
