/*
 * Unchecked IllegalStateException subtype built either from a message or by wrapping an underlying
 * cause.
 */
package com.solraria.kaas.core.security.exception;

public class UserNotAuthenticatedException extends IllegalStateException {

	public UserNotAuthenticatedException(final String message) {
		super(message);
	}

	public UserNotAuthenticatedException(final Throwable cause) {
		super(cause);
	}

}
