/*
 * Wraps the integer code returned when raw bytes are fed into the DESFire input path. It gives
 * callers a success test, value equality and a readable label. Instances come only from build,
 * which stores any int as given, so codes outside the three constants are kept unchanged.
 */
package com.solraria.kaas.security.core;

import java.util.Objects;

final public class DesfireIOInputResult {

    final public static int OK = 0;
    final public static int BUFFER_ERROR = -1;
    final public static int UNKNOWN_ERROR = -3;

    private final int result;

    private DesfireIOInputResult(int result) {
        this.result = result;
    }

    final public static DesfireIOInputResult build(int result) {
        return new DesfireIOInputResult(result);
    }

    final public int getResult() {
        return result;
    }

    /**
     * Only code 0 counts as success; both error constants and any other value give false.
     */
    final public boolean isSuccessful() {
        return (result == OK);
    }

    @Override
    final public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DesfireIOInputResult that = (DesfireIOInputResult) o;
        return result == that.result;
    }

    @Override
    final public int hashCode() {
        return Objects.hash(result);
    }

    @Override
    final public String toString() {
        // UNKNOWN_ERROR (-3) has no case of its own, so it shares the default label with unlisted
        // codes such as -2.
        switch (result) {
            case OK:
                return "OK";
            case BUFFER_ERROR:
                return "Buffer error";
            default:
                return "Unknown error";
        }
    }
}
