/*
 * Downloads a URL's body as text with a fresh Apache HttpClient for each call. The connection must
 * open within 7 seconds, and each socket read may wait up to 10 seconds. The response is decoded
 * as GBK, line by line, and the client is shut down afterwards whether or not the request
 * succeeds.
 */
package com.pelribex;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpFetcher {
	public static String fetchText(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams parameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(parameters, 7000);  // Sets the timeout, in milliseconds
		HttpConnectionParams.setSoTimeout(parameters, 10000);  // Sets the default socket timeout, in milliseconds
		HttpGet get = new HttpGet(url);
		try {
		HttpResponse response = client.execute(get);
		HttpEntity entity = response.getEntity();
        // A response without an entity yields an empty string, not null.
        if (entity != null) {
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(entity.getContent(), "GBK"), 8192);
            try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so the result ends with "\n" even if the body
                // did not.
                sb.append(line + "\n");
            }
            } finally {
            reader.close();
            }
        }
		} finally {
			// This sits in finally so the client's connections are released even when execute or
			// reading throws.
			client.getConnectionManager().shutdown();
		}
		return sb.toString();
	}
}
