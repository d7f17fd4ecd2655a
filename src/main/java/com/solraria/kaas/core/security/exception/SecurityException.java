/*
 * Unchecked exception offering the usual RuntimeException constructors, plus one that also records
 * an integer code that getCode reads back.
 */
package com.solraria.kaas.core.security.exception;

public class SecurityException extends RuntimeException {

    /**
     * Stays 0 unless the (int, String) constructor sets it, so getCode returns 0 for every other
     * constructor.
     */
    private int code;

	public SecurityException() {
		super();
	}

	public SecurityException(final String message) {
		super(message);
	}

	public SecurityException(final int code, final String message) {
		super(message);
		this.code = code;
	}

	public SecurityException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public SecurityException(final Throwable cause) {
		super(cause);
	}

	public int getCode() {
		return this.code;
	}

}
