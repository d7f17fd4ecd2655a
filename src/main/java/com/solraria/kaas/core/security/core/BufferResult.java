/*
 * Wraps an integer status code from a buffer operation in an immutable value object. Equality and
 * hash depend only on the code, and its text form maps 0 to OK, -1 to a buffer error and any other
 * value to an unknown error.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

public final class BufferResult {
    private final int code;

    private BufferResult(int code) {
        this.code = code;
    }

    public static BufferResult of(int code) {
        return new BufferResult(code);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BufferResult that = (BufferResult) obj;
        return this.code == that.code;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(code);
    }

    @Override
    public final String toString() {
        switch (code) {
            case 0:
                return "OK";
            case -1:
                return "Buffer error";
            default:
                return "Unknown error";
        }
    }
}
