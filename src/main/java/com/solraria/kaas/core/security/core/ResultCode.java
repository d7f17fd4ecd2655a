/*
 * Wraps an int result code in an immutable value in which 0 means success. Equality also accepts a
 * plain Integer of the same value, and toString gives an empty string for 0 and "Unknown error"
 * for any other code.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

public final class ResultCode {
    private final int code;

    private ResultCode(int code) {
        this.code = code;
    }

    public final boolean isSuccess() {
        return this.code == 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof Integer) {
            if (this.code == ((Integer) obj).intValue()) {
                return true;
            }
        } else {
            if (getClass() != obj.getClass()) {
                return false;
            }
            if (this.code == ((ResultCode) obj).code) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashing only the code keeps equal ResultCode instances in the same hash bucket.
        return Objects.hash(Integer.valueOf(this.code));
    }

    @Override
    public final String toString() {
        return code != 0 ? "Unknown error" : "";
    }

    public static ResultCode of(int code) {
        return new ResultCode(code);
    }
}
