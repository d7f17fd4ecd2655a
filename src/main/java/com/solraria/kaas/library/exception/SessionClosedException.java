/*
 * Unchecked exception whose only detail is the message the thrower supplies.
 */
package com.solraria.kaas.library.exception;

public class SessionClosedException extends RuntimeException {

    public SessionClosedException(String message) {
        super(message);
    }
}
