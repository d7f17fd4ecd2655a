/*
 * Wraps the integer code from ECC signature verification, with a success test, value equality and
 * a readable label. build stores any int as given, so codes other than the three constants are
 * kept unchanged.
 */
package com.solraria.kaas.security.core;

import java.util.Objects;

final public class EccSignatureResult {

    final public static int OK = 0;
    final public static int INVALID = -1;
    final public static int INVALID_KEY = -2;

    private final int result;

    private EccSignatureResult(int result) {
        this.result = result;
    }

    final public static EccSignatureResult build(int result) {
        return new EccSignatureResult(result);
    }

    final public int getResult() {
        return result;
    }

    final public boolean isSuccessful() {
        return (result == OK);
    }

    @Override
    final public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // An Integer argument is also accepted and compared by value, so
        // build(-1).equals(Integer.valueOf(-1)) is true. hashCode still comes from Objects.hash,
        // which gives 31 + result.
        if (o instanceof Integer) {
            EccSignatureResult that = EccSignatureResult.build((Integer) o);
            return result == that.result;
        } else {
            if (getClass() != o.getClass()) return false;
            EccSignatureResult that = (EccSignatureResult) o;
            return result == that.result;
        }

    }

    @Override
    final public int hashCode() {
        return Objects.hash(result);
    }

    @Override
    final public String toString() {
        // Any code other than 0, -1 or -2, for example -5, prints as Unknown error.
        switch (result) {
            case OK:
                return "OK";
            case INVALID:
                return "Invalid";
            case INVALID_KEY:
                return "Invalid key";
            default:
                return "Unknown error";
        }
    }
}
