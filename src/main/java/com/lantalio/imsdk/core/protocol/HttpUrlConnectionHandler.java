/*
 * Runs HTTP GET requests on BackgroundExecutor and reports through an HttpRequestCallback, so the
 * callback also runs on that worker thread.
 */
package com.lantalio.imsdk.core.protocol;

import com.lantalio.imsdk.core.common.BackgroundExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlConnectionHandler {
    /**
     * GETs the url off the main thread: onComplete with the body of a 2xx answer, onFailure on any
     * other answer or error.
     */
    public static void executeGet(final String url, final HttpRequestCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Ten-second limits for connecting and for each read; a timeout is thrown and
                    // goes to onFailure.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    // Integer division keeps the hundreds digit, so 204 gives 2 and passes while
                    // 304 gives 3 and fails.
                    if (code / 100 != 2) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    // The stream closes as soon as onComplete returns, so the callback must read
                    // it before returning.
                    try (InputStream in = connection.getInputStream()) {
                        callback.onComplete(in);
                    }
                } catch (Exception e) {
                    // An exception thrown inside onComplete also lands here, so onFailure can
                    // follow a started onComplete.
                    callback.onFailure(e);
                } finally {
                    // connection stays null when the URL is malformed or opening fails.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
