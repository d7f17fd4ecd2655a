/*
 * Wraps an integer result code for a data write, created through build. isSuccessful is true only
 * for OK (0), and toString names every other code "Unknown error".
 */
package com.solraria.kaas.security.core;

import androidx.annotation.NonNull;

import java.util.Objects;

public class WriteDataResult {

    public static final int OK = 0;
    public static final int UNKNOWN_ERROR = -1;

    private final int result;

    private WriteDataResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return this.result;
    }

    public boolean isSuccessful() {
        return this.result == OK;
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // A boxed Integer holding the same code also counts as equal: the int is wrapped with
        // build and its field compared, so build(0).equals(0) is true.
        if (object instanceof Integer) {
            final WriteDataResult result = WriteDataResult.build((int) object);
            return this.result == result.result;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        final WriteDataResult result = (WriteDataResult) object;
        return this.result == result.result;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.result);
    }

    @NonNull
    @Override
    public String toString() {
        // Only OK has its own text; UNKNOWN_ERROR and any other value, such as 7, fall to the
        // default.
        switch (this.result) {
            case OK:
                return "OK";
            default:
                return "Unknown error";
        }
    }

    @NonNull
    public static WriteDataResult build(int result) {
        return new WriteDataResult(result) ;
    }
}
