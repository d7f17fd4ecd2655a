/*
 * Wraps the integer outcome of a TLS handshake, offering a success test, value equality and a
 * readable label. build keeps any int as given, so codes beyond the four constants are kept
 * unchanged.
 */
package com.solraria.kaas.security.core;

import java.util.Objects;

final public class TlsHandshakeResult {

    final public static int OK = 0;
    final public static int ERROR = -1;
    final public static int INVALID_KEY = -2;
    final public static int HANDSHAKE_ON_GOING = -3;

    private final int result;

    private TlsHandshakeResult(int result) {
        this.result = result;
    }

    final public static TlsHandshakeResult build(int result) {
        return new TlsHandshakeResult(result);
    }

    final public int getResult() {
        return result;
    }

    /**
     * Only 0 counts as success; HANDSHAKE_ON_GOING (-3) reports false even though the handshake
     * has not ended.
     */
    final public boolean isSuccessful() {
        return (result == OK);
    }

    @Override
    final public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TlsHandshakeResult that = (TlsHandshakeResult) o;
        return result == that.result;
    }

    @Override
    final public int hashCode() {
        return Objects.hash(result);
    }

    @Override
    final public String toString() {
        // Values outside 0 to -3, for example -4, print as Unknown error.
        switch (result) {
            case OK:
                return "OK";
            case ERROR:
                return "Error";
            case INVALID_KEY:
                return "Invalid key";
            case HANDSHAKE_ON_GOING:
                return "Handshake is on-going";
            default:
                return "Unknown error";
        }
    }
}
