/*
 * Unchecked error with no message or cause; callers learn only its type.
 */
package com.solraria.kaas.library.exception;

public class NotInitializedException extends RuntimeException {

    public NotInitializedException() {
        super();
    }
}
