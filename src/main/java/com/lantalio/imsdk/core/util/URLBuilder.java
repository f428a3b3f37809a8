/*
 * Accumulates query pairs in a StringBuilder and joins them to the host on build; an instance is
 * mutable and meant for one URL.
 */
package com.lantalio.imsdk.core.util;

import android.net.Uri;

/**
 * Builds host?key=value&... with encoded values.
 */
public class URLBuilder {
    private String host;
    private final StringBuilder query = new StringBuilder();

    public static URLBuilder builder() {
        return new URLBuilder();
    }

    public URLBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public URLBuilder addQuery(String key, Object value) {
        // The first pair gets '?', later ones '&'; a null value is encoded as the text "null".
        query.append(query.length() == 0 ? '?' : '&').append(Uri.encode(key)).append('=')
                .append(Uri.encode(String.valueOf(value)));
        return this;
    }

    public String build() {
        // The host is used as given; if it was never set, the result starts with "null".
        return host + query;
    }
}
