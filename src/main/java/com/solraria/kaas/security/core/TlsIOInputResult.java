/*
 * Immutable wrapper around an integer result code from a TLS input operation, created only through
 * build. isSuccessful is true only for OK (0), and the negative constants name the known failures.
 * equals and hashCode compare just the code, so two instances built from the same int are
 * interchangeable, and toString gives any unlisted code the same text as UNKNOWN_ERROR.
 */
package com.solraria.kaas.security.core;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class TlsIOInputResult {

    public static final int OK = 0;
    public static final int BUFFER_ERROR = -1;
    public static final int DECRYPT_DATA_ERROR = -2;
    public static final int UNKNOWN_ERROR = -3;

    private final int result;

    private TlsIOInputResult(final int result) {
        this.result = result;
    }

    public final int getResult() {
        return this.result;
    }

    public final boolean isSuccessful() {
        return this.result == OK;
    }

    @Override
    public final boolean equals(final Object object) {

        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        final TlsIOInputResult result = (TlsIOInputResult) object;
        return this.result == result.result;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.result);
    }

    @NonNull
    @Override
    public final String toString() {
        switch (this.result) {
            case OK:
                return "OK";
            case BUFFER_ERROR:
                return "Buffer error";
            case DECRYPT_DATA_ERROR:
                return "Decrypt data error";
            // Covers UNKNOWN_ERROR and every other unlisted value, so build(5).toString() also
            // prints "Unknown error".
            default:
                return "Unknown error";
        }
    }

    @NonNull
    public static TlsIOInputResult build(final int result) {
        return new TlsIOInputResult(result);
    }
}
