/*
 * Immutable request made by a Builder that starts as a GET with empty content and a 10 second
 * timeout, changed by chained calls before build() copies its fields.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * A GET or POST on one resource of the device, answered by one Response.
 */
public final class Request {

    /** Used when the builder sets no timeout. */
    private static final long DEFAULT_TIMEOUT_MILLIS = 10000;

    public enum Method {
        GET(0x01),
        POST(0x02);

        private final int code;

        Method(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final URI uri;
    private final Method method;
    private final byte[] content;
    private final long timeoutMillis;

    private Request(Builder builder) {
        this.uri = builder.uri;
        this.method = builder.method;
        this.content = builder.content;
        this.timeoutMillis = builder.timeoutMillis;
    }

    public URI getUri() {
        return uri;
    }

    public Method getMethod() {
        return method;
    }

    public byte[] getContent() {
        return content;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public static final class Builder {
        private final URI uri;
        private Method method = Method.GET;
        private byte[] content = new byte[0];
        private long timeoutMillis = DEFAULT_TIMEOUT_MILLIS;

        public Builder(URI uri) {
            this.uri = uri;
        }

        /**
         * get() also empties the content, so calling it after post() discards the body; whichever
         * of get or post is called last wins.
         */
        public Builder get() {
            this.method = Method.GET;
            this.content = new byte[0];
            return this;
        }

        /**
         * The array is stored as given, not copied, so changes to it before sending change the
         * request.
         */
        public Builder post(byte[] content) {
            this.method = Method.POST;
            this.content = content;
            return this;
        }

        public Builder timeout(long timeout, TimeUnit timeUnit) {
            // Stored in milliseconds whatever the unit; for example, 30 seconds becomes 30000.
            this.timeoutMillis = timeUnit.toMillis(timeout);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
