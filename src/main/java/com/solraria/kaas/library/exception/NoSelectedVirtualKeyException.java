/*
 * Unchecked exception whose only detail is the message the thrower supplies.
 */
package com.solraria.kaas.library.exception;

public class NoSelectedVirtualKeyException extends RuntimeException {

    public NoSelectedVirtualKeyException(String message) {
        super(message);
    }
}
