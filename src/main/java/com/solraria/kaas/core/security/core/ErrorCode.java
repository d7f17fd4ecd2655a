/*
 * Wraps an int status code in an immutable value built through a static factory. Equality also
 * matches a plain Integer of the same value, and toString gives short text for the codes -2, -1
 * and 0.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

public final class ErrorCode {
    private final int code;

    private ErrorCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An Integer with the same value counts as equal, so a raw int status can be compared
        // without wrapping it first.
        if (obj instanceof Integer) {
            if (this.code == ((Integer) obj).intValue()) {
                return true;
            }
        } else {
            if (getClass() != obj.getClass()) {
                return false;
            }
            if (this.code == ((ErrorCode) obj).code) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(Integer.valueOf(this.code));
    }

    @Override
    public final String toString() {
        // Example: -2 gives "Invalid key", -1 gives "Invalid", 0 gives an empty string, and any
        // other code gives "Unknown error".
        return code != -2 ? code != -1 ? code != 0 ? "Unknown error" : "" : "Invalid" : "Invalid key";
    }

    public static ErrorCode of(int code) {
        return new ErrorCode(code);
    }
}
