package com.solraria.kaas.core.repository.exception;

/**
 * The backend refused the credentials (HTTP 401 or 412); the stored credentials are cleared.
 */
public class ApiUnauthorizedException extends RuntimeException {

    private final int code;

    public ApiUnauthorizedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiUnauthorizedException(String message) {
        this(401, message);
    }

    public int getCode() {
        return code;
    }
}
