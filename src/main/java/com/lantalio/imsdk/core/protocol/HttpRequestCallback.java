/*
 * Receives the outcome of an HTTP request: a response stream or an exception.
 */
package com.lantalio.imsdk.core.protocol;

import java.io.InputStream;

public interface HttpRequestCallback {
    void onComplete(InputStream response);

    void onFailure(Exception e);
}
