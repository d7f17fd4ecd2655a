/*
 * Unchecked exception whose only detail is the message the thrower supplies.
 */
package com.solraria.kaas.library.exception;

public class VirtualKeyException extends RuntimeException {

    public VirtualKeyException(String message) {
        super(message);
    }
}
