/*
 * Wraps a TLS-layer status code in an immutable value object that compares and hashes by code
 * alone.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

public final class TlsError {
    private final int code;

    private TlsError(int code) {
        this.code = code;
    }

    public static TlsError of(int code) {
        return new TlsError(code);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TlsError that = (TlsError) obj;
        return this.code == that.code;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(code);
    }

    @Override
    public final String toString() {
        // Only codes 0, -1, -2 and -4 have texts. -3 is not listed, so TlsError.of(-3) prints
        // "Unknown error" like any other unmapped value.
        switch (code) {
            case 0:
                return "OK";
            case -1:
                return "Buffer error";
            case -2:
                return "Decrypt data error";
            case -4:
                return "Tls alert error";
            default:
                return "Unknown error";
        }
    }
}
