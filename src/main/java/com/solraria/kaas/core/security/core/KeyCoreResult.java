/*
 * Wraps a KeyCore operation status code in an immutable value object that compares and hashes by
 * code, with isSuccess true only for 0.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

public final class KeyCoreResult {
    private final int code;

    private KeyCoreResult(int code) {
        this.code = code;
    }

    public static KeyCoreResult of(int code) {
        return new KeyCoreResult(code);
    }

    public final int getCode() {
        return code;
    }

    public final boolean isSuccess() {
        return (code == 0);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        KeyCoreResult that = (KeyCoreResult) obj;
        return this.code == that.code;
    }

    @Override
    public final String toString() {
        // Maps 0 to OK and -1, -2 and -3 to the error, invalid key and TLS alert texts; any other
        // code, such as -4, prints as "Unknown error".
        switch (this.code) {
            case 0:
                return "OK";
            case -1:
                return "Error";
            case -2:
                return "Invalid key";
            case -3:
                return "Tls alert";
            default:
                return "Unknown error";
        }
    }

    @Override
    public final int hashCode() {
        return Objects.hash(code);
    }

}
